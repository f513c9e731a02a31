/*
 * Starts or stops RService when the enable preference is switched, following the new Boolean
 * value. Returning true lets that preference store the change. Any other preference gets false,
 * which rejects its change.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

import android.content.Intent;
import android.preference.Preference;

final class MainPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    final MainActivity owner;

    MainPreferenceChangeListener(MainActivity activity) {
        owner = activity;
    }

    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == owner.enablePref) {
			boolean starts = ((Boolean) newValue).booleanValue();
			
			Intent intent = new Intent(owner.context, RService.class);
			
	        if (starts) {
	        	owner.context.startService(intent);
	        } else {
	        	owner.context.stopService(intent);
	        }
        	return true;
        }
        
        return false;
    }
}
