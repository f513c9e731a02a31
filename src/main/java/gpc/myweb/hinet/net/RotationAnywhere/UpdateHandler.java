package gpc.myweb.hinet.net.RotationAnywhere;

import android.os.Handler;
import android.os.Message;

final class UpdateHandler extends Handler {

    final RService service;

    UpdateHandler(RService service1) {
        super();
        service = service1;
    }

    public final void handleMessage(Message message) {
        switch(message.what) {
        default:
            break;

        case 0:
            String s = service.foregroundComponent.getPackageName() + "," + service.foregroundComponent.getClassName();
            Integer integer = (Integer)service.favorites.get(s);
            if(service.applyToAll) {
                service.defaultValueButton.setImageResource(R.drawable.default_value2);
                integer = service.currentRotation;
            } else {
                service.defaultValueButton.setImageResource(R.drawable.default_value2);
                if(integer == null)
                    integer = service.defaultAction;
                else
                if(integer != 0)
                    service.defaultValueButton.setImageResource(R.drawable.default_value);
            }
            service.currentRotation = integer;
            RService.applyRotation(service);
            if(service.panelVisible)
                RService.setPanelVisible(service, service.panelVisible);
            break;
        }
        super.handleMessage(message);
    }
}
