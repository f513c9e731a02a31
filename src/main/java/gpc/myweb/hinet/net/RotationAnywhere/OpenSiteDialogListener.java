/*
 * Dialog button handler that tries to open a website in a browser, then finishes the owner
 * activity whether or not the browser could be launched.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenSiteDialogListener implements android.content.DialogInterface.OnClickListener {
    final MainActivity owner;

    OpenSiteDialogListener(MainActivity activity) {
        owner = activity;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
    	try {
	    	try {
	    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example"));
	    		owner.context.startActivity(intent);
	    	} catch (Exception e) { }
    	} catch (Exception eee) { }
    	
        // finish runs after any launch failure is swallowed, so the button closes the activity
        // either way.
        owner.finish();
    }
}
