package gpc.myweb.hinet.net.RotationAnywhere;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final ItemClickListener owner;

	DialogCancelListener(ItemClickListener l) {
		super();
        owner = l;
	}

	public final void onCancel(DialogInterface dialoginterface) {
		MainActivity.access$200(owner.activity);
		MainActivity.access$300(owner.activity);
	}
}
