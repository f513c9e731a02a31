/*
 * Starts RService again when need_restart is true and auto_restart is on. RService sets
 * need_restart and clears it on destroy. auto_restart defaults to true and need_restart to false.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class TaskReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    	boolean started = settings.getBoolean("need_restart", false);
    	boolean enabled = settings.getBoolean("auto_restart", true);

    	if (started && enabled) {
    		context.startService(new Intent(context, RService.class));
    	}
	}

}
