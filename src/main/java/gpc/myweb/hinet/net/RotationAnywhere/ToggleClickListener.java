/*
 * Handles taps on the RService panel. The icon button hides the panel, and the settings button
 * opens MainActivity. The rotate buttons change currentRotation, which is then saved under the
 * foreground app's key, applied, and shown on the panel.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

import android.content.Intent;
import android.view.View;

final class ToggleClickListener implements View.OnClickListener {

    final RService service;

    ToggleClickListener(RService service1) {
        super();
        service = service1;
    }

    public final void onClick(View view) {
        // The same "package,class" key that UpdateHandler looks up; building it needs
        // foregroundComponent set, even for buttons that never use it.
        String key = service.foregroundComponent.getPackageName() + "," + service.foregroundComponent.getClassName();

        if(view == service.iconButton)
            RService.setPanelVisible(service, false);
        else if(view == service.defaultValueButton) {
        } else {
            if(view == service.settingsButton) {
                // startup our main activity
                Intent intent = new Intent(service, MainActivity.class);
                // Required when a Service context starts an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.startActivity(intent);
                RService.setPanelVisible(service, false);
                return;
            }
            if(view == service.rotateButton1) {
                // Each rotate button toggles a pair: button1 flips between 1 and 0, button2 sets 2
                // or, if already 2, sets 4, and button3 does the same with 3 and 5. For example,
                // from 2, button2 gives 4 and pressing it again gives 2.
                if(service.currentRotation == 1)
                    service.currentRotation = 0;
                else
                    service.currentRotation = 1;
            } else if(view == service.rotateButton2) {
                if(service.currentRotation == 2)
                    service.currentRotation = 4;
                else
                    service.currentRotation = 2;
            } else if(view == service.rotateButton3) {
                if(service.currentRotation == 3)
                    service.currentRotation = 5;
                else
                    service.currentRotation = 3;
            }
            service.defaultValueButton.setImageResource(R.drawable.default_value2);
            // The default_value icon shows only for a nonzero per-app choice.
            if(!service.applyToAll && service.currentRotation != 0)
                service.defaultValueButton.setImageResource(R.drawable.default_value);
            service.favorites.put(key, service.currentRotation);
            RService.saveFavorites(service.favorites);
            RService.applyRotation(service);
            RService.setPanelVisible(service, true);
        }
    }
}
