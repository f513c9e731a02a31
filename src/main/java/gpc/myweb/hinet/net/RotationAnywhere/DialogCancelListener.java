/*
 * On cancel it reopens the app picker on the ItemClickListener's owner, with the same clear step
 * as ChoiceClickListener, but it saves no choice.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final ItemClickListener owner;

	DialogCancelListener(ItemClickListener l) {
		super();
        owner = l;
	}

	public final void onCancel(DialogInterface dialoginterface) {
		MainActivity.clearListBuilt(owner.owner);
		MainActivity.showAppPicker(owner.owner);
	}
}
