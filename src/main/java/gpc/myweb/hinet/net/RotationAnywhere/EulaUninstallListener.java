/*
 * Asks the system to uninstall this app's own package, then closes the EULA screen.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class EulaUninstallListener implements android.view.View.OnClickListener {
    final EULA owner;

    EulaUninstallListener(EULA eula) {
        owner = eula;
    }

    public final void onClick(View view) {
    	// A failure to launch the uninstall screen is swallowed so that finish still runs.
    	try {
			Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + owner.context.getPackageName()));
			intent.putExtra("com.android.settings.changed", true);
			intent.putExtra("chg", true);
			owner.startActivity(intent);
    	} catch (Exception e) {}
    	
        owner.finish();
    }
}
