package gpc.myweb.hinet.net.RotationAnywhere;

final class ActivationThread extends Thread {
    final MainActivity owner;

    ActivationThread(MainActivity mainactivity) {
        owner = mainactivity;
    }

    /**
     * Runs MainActivity.activate off the calling thread.
     */
    public final void run() {
        MainActivity.activate(owner);
    }
}
