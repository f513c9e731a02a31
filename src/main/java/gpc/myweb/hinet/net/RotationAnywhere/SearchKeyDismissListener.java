/*
 * Key listener for dialogs that keeps the search key from acting on them.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyDismissListener implements android.content.DialogInterface.OnKeyListener {
    SearchKeyDismissListener() {
    }

    // consumes the first press of the search key
    public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent) {
        // true marks the event handled; repeats and other keys return false and keep default
        // handling.
        return i == KeyEvent.KEYCODE_SEARCH && keyevent.getRepeatCount() == 0;
    }
}
