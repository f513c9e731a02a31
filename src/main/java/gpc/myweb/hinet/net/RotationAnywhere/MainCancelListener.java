package gpc.myweb.hinet.net.RotationAnywhere;

import android.content.DialogInterface;

final class MainCancelListener implements android.content.DialogInterface.OnCancelListener {
    final MainActivity owner;

    MainCancelListener(MainActivity activity) {
        owner = activity;
    }

    /**
     * Cancelling the app list lets the picker open again.
     */
    public final void onCancel(DialogInterface dialoginterface) {
        MainActivity.clearListBuilt(owner);
    }
}
