/*
 * Runs NumberResolver.resolveNumber on its own thread, which keeps the network fetch off the
 * caller's thread, then posts message 8 to the activity's handler.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

import gpc.myweb.hinet.net.TaskManager.StartupUtil;

final class NumberFetchThread extends Thread {

    final MainActivity activity;

    NumberFetchThread(MainActivity mainActivity) {
        super();
        activity = mainActivity;
    }

    public final void run() {
        try {
            new NumberResolver();
            NumberResolver.resolveNumber(activity.context, StartupUtil.checkLicense(activity.context));
            // Skipped when checkLicense or resolveNumber throws.
            activity.handler.sendEmptyMessage(8);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
