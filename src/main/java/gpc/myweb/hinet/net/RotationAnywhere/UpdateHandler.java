/*
 * Runs on the Looper of the thread that built it. For message 0 it picks the rotation for the
 * foreground app, applies it, and refreshes a visible panel.
 */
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
            String key = service.foregroundComponent.getPackageName() + "," + service.foregroundComponent.getClassName();
            Integer rotation = (Integer)service.favorites.get(key);
            // applyToAll ignores the stored value and keeps currentRotation. Otherwise a stored
            // value wins and a missing one falls back to defaultAction. For example, a stored 3
            // gives rotation 3 with the default_value icon, while a stored 0 keeps default_value2.
            if(service.applyToAll) {
                service.defaultValueButton.setImageResource(R.drawable.default_value2);
                rotation = service.currentRotation;
            } else {
                service.defaultValueButton.setImageResource(R.drawable.default_value2);
                if(rotation == null)
                    rotation = service.defaultAction;
                else
                if(rotation != 0)
                    service.defaultValueButton.setImageResource(R.drawable.default_value);
            }
            service.currentRotation = rotation;
            RService.applyRotation(service);
            if(service.panelVisible)
                RService.setPanelVisible(service, service.panelVisible);
            break;
        }
        super.handleMessage(message);
    }
}
