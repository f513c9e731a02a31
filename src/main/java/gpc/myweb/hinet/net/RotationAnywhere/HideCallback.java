/*
 * Hides the RService panel whenever the KeyDispatchListener callback reports a key dispatch.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

import android.widget.KeyDispatchListener;

final class HideCallback implements KeyDispatchListener {

    final RService service;

    HideCallback(RService service1) {
        super();
        service = service1;
    }

    public final void onKeyDispatched() {
        RService.setPanelVisible(service, false);
    }
}
