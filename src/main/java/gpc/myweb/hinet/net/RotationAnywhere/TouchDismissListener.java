/*
 * Hides the RService panel on a touch outside its window; returning false leaves every event
 * unconsumed.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

import android.view.MotionEvent;
import android.view.View;

final class TouchDismissListener implements View.OnTouchListener {

    final RService service;

    TouchDismissListener(RService service1) {
        super();
        service = service1;
    }

    public final boolean onTouch(View view, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_OUTSIDE)
            RService.setPanelVisible(service, false);
        return false;
    }
}
