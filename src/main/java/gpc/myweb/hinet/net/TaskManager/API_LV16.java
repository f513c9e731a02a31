/*
 * Sets a notification's priority field to the platform's minimum level.
 */
package gpc.myweb.hinet.net.TaskManager;

import android.app.Notification;

public class API_LV16 {
	
	public void hide_icon(Notification notification) {
		notification.priority = Notification.PRIORITY_MIN;
	}

}
