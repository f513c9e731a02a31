package gpc.myweb.hinet.net.RotationAnywhere;

import android.widget.a;

final class HideCallback implements a {

    final RService service;

    HideCallback(RService service1) {
        super();
        service = service1;
    }

    public final void a() {
        RService.access$300(service, false);
    }
}
