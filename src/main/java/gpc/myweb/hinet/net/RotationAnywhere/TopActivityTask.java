/*
 * Polls on a timer for the top activity of the front task. When it differs from
 * foregroundComponent, the task records it and posts message 0, which UpdateHandler handles by
 * applying that app's rotation.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

import android.app.ActivityManager;
import android.content.ComponentName;

import java.util.List;
import java.util.TimerTask;

public final class TopActivityTask extends TimerTask {

    final RService service;

    public TopActivityTask(RService service1) {
        super();
        service = service1;
    }

    public final void run() {
        List tasks = service.activityManager.getRunningTasks(2);
        if(tasks.isEmpty())
            return;
        ComponentName topActivity = ((ActivityManager.RunningTaskInfo)tasks.get(0)).topActivity;
        // A null foregroundComponent makes equals return false, so the first top activity is
        // always recorded.
        if(!topActivity.equals(service.foregroundComponent)) {
            service.foregroundComponent = topActivity;
            service.handler.sendEmptyMessage(0);
        }
    }
}
