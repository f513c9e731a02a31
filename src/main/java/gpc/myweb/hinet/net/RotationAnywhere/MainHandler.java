/*
 * Handles messages for MainActivity on the looper of the thread that created it. Only what 8 is
 * acted on, and any other code is ignored. For 8, it dismisses any progress dialog and checks the
 * license again through StartupUtil. On success it refreshes the UI and shows a confirmation
 * dialog; on failure it leaves the rest to MainActivity.showActivationFailed.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import gpc.myweb.hinet.net.TaskManager.StartupUtil;

final class MainHandler extends Handler {
    final MainActivity activity;
    
    MainHandler(MainActivity mainactivity) {
        activity = mainactivity;
    }

    public final void handleMessage(Message message) {
        // Any exception while handling is swallowed, so a failed check or dialog leaves the screen
        // as it was.
        try {
            switch (message.what) {
            default:
                break;
            case 8:
            	// The dialog may already be gone, so a failed dismiss is ignored and the license
            	// check still runs.
            	try {
                    if (activity.progressDialog != null) {
                        activity.progressDialog.dismiss();
                    }
                } catch (Exception e) {}

            	if (StartupUtil.checkLicense(activity.context)) {
            		activity.updateUi();
    	        	AlertDialog.Builder alertbuilder = new AlertDialog.Builder(activity.context);
    	        	alertbuilder.setTitle(R.string.app_name);
    	            alertbuilder.setMessage(R.string.active_ok);
    	            alertbuilder.setCancelable(true);
    	            alertbuilder.setNegativeButton(R.string.ok, null);
    	        	alertbuilder.setOnKeyListener(MainActivity.keyListener);
    	            alertbuilder.show();
            	} else {
            		MainActivity.showActivationFailed(activity);
            	}
            }
        } catch (Exception e) {}
    }

}
