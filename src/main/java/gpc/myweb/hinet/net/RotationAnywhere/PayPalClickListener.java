/*
 * A dialog button handler that passes its MainActivity to MainActivity.showLicenseProgress on any
 * click and ignores the dialog and button index it is given.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

import android.content.DialogInterface;

final class PayPalClickListener implements android.content.DialogInterface.OnClickListener {
    final MainActivity owner;

    PayPalClickListener(MainActivity activity) {
        owner = activity;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity.showLicenseProgress(owner);
    }
}
