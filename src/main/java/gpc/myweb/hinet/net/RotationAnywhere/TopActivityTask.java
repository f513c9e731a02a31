package gpc.myweb.hinet.net.RotationAnywhere;

import android.app.ActivityManager;
import android.content.ComponentName;

import java.util.TimerTask;

public final class TopActivityTask extends TimerTask {

    final RService service;

    public TopActivityTask(RService service1) {
        super();
        service = service1;
    }

    public final void run() {
        ComponentName componentname = ((ActivityManager.RunningTaskInfo)service.activityManager.getRunningTasks(2).get(0)).topActivity;
        if(!componentname.equals(service.foregroundComponent)) {
            service.foregroundComponent = componentname;
            service.handler.sendEmptyMessage(0);
        }
    }
}
