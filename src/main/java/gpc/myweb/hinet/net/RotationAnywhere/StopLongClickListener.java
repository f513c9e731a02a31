/*
 * A long press stops the RService; returning true consumes the press, so no click follows.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

import android.view.View;

final class StopLongClickListener implements View.OnLongClickListener {

    final RService service;

    StopLongClickListener(RService service1) {
        super();
        service = service1;
    }

    public final boolean onLongClick(View view) {
        service.stopSelf();
        return true;
    }
}
