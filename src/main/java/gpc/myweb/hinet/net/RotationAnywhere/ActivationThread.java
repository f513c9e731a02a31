/*
 * Carries a MainActivity into a Thread so its billing setup runs when start() is called instead of
 * running inline.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

final class ActivationThread extends Thread {
    final MainActivity owner;

    ActivationThread(MainActivity mainactivity) {
        owner = mainactivity;
    }

    /**
     * Runs MainActivity.setupBilling off the calling thread.
     */
    public final void run() {
        MainActivity.setupBilling(owner);
    }
}
