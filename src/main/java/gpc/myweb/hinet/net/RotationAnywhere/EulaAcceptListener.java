/*
 * Records acceptance of the license agreement by saving eula_value 1 in the default shared
 * preferences, then has EULA open the main activity.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

final class EulaAcceptListener  implements android.view.View.OnClickListener {
    final EULA owner;

    EulaAcceptListener(EULA eula) {
        owner = eula;
    }

    public final void onClick(View view) {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(owner.context);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putInt("eula_value", 1);
    	// commit writes synchronously, so the value is stored before the next screen starts.
    	editor.commit(); 
    	
        EULA.startMainActivity(owner);
    }
}
