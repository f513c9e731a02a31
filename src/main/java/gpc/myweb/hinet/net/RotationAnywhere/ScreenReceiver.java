/*
 * Routes broadcasts to its RService. Screen off stops the timer and screen on restarts it. The
 * Show action makes the panel visible, and UPDATE_CONFIG reloads the saved favorites and then the
 * preferences.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenReceiver extends BroadcastReceiver {
    final RService service;

    ScreenReceiver(RService service1) {
        super();
        service = service1;
    }

    public final void onReceive(Context context, Intent intent) {
        String s;
        // A null intent, a null action or any unlisted action is ignored.
        if(intent == null)
            return;
        s = intent.getAction();
        if(s == null)
            return;
        if(s.equals(Intent.ACTION_SCREEN_OFF)) {
            service.stopTimer();
            return;
        }
        if(s.equals(Intent.ACTION_SCREEN_ON)) {
            service.startTimer();
            return;
        }
        if(s.equals("gpc.myweb.hinet.net.RotationAnywhere.Show")) {
            RService.setPanelVisible(service, true);
            return;
        }
        if(s.equals("gpc.myweb.hinet.net.RotationAnywhere.UPDATE_CONFIG")) {
            service.favorites = RService.loadFavorites();
            service.loadPreferences();
            return;
        }
    }
}
