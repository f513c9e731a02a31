/*
 * Keeps the EULA accept button enabled exactly while its check box is ticked.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

import android.widget.CompoundButton;

final class EulaCheckListener implements CompoundButton.OnCheckedChangeListener {
    final EULA owner;

    EulaCheckListener(EULA eula) {
        owner = eula;
    }

    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        // The state comes from owner.checkBox, not from the flag argument, so the button follows
        // that box.
        if(owner.checkBox.isChecked())
            owner.acceptButton.setEnabled(true);
        else
            owner.acceptButton.setEnabled(false);
    }
}
