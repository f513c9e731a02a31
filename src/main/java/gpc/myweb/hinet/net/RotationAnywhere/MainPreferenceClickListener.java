/*
 * Routes clicks on MainActivity's settings entries by comparing the clicked preference with the
 * owner's fields. About opens EULA with an ignore extra, and more apps opens a store search. Buy
 * and app picker go to MainActivity's static helpers, and changelog shows a dialog. Clicks are
 * reported as handled in every case.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

final class MainPreferenceClickListener implements android.preference.Preference.OnPreferenceClickListener {
    final MainActivity owner;

    MainPreferenceClickListener(MainActivity activity) {
        owner = activity;
    }

    public final boolean onPreferenceClick(Preference preference) {
        if (preference == owner.aboutScreen) {
        	Intent i = new Intent();
			i.setClass(owner.context, EULA.class);
			i.putExtra("ignore", true);
    		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		owner.startActivity(i);
        } else
        if (preference == owner.moreAppsScreen) {
        	// Failures to open the store, for example when nothing handles market links, are
        	// swallowed so the settings screen stays open.
        	try {
        		try {
        			Uri uri = Uri.parse("market://search?q=pub:SampleDev");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					owner.startActivity(intent);
        		} catch (Exception e) {}
        	} catch (Exception e) {}
        } else
        if (preference == owner.buyScreen) {
        	MainActivity.showBuyDialog(owner);
        } else
        if (preference == owner.changelogScreen) {
            try {
            	Context context = owner.context;
            	String message = owner.changelogText;
            	try {
            		AlertDialog.Builder builder = new AlertDialog.Builder(context);
            		builder.setTitle(R.string.pref1_4);
            		SpannableString text = new SpannableString(message);
            		// Linkify turns web addresses in the changelog text into clickable spans.
            		Linkify.addLinks(text, Linkify.WEB_URLS);
            		builder.setMessage(text);
            		// Not cancelable, so tapping outside does not close it; OK does.
            		builder.setCancelable(false);
            		builder.setPositiveButton(R.string.ok, null);
            		// The movement method is set on the shown dialog's message view, since links
            		// in a TextView respond to taps only with LinkMovementMethod.
            		builder.setOnKeyListener(MainActivity.keyListener);
            		((TextView) builder.show().findViewById(android.R.id.message))
            				.setMovementMethod(LinkMovementMethod.getInstance());
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            } catch (Exception e) {}
        } else	
        if (preference == owner.appPickerScreen) {
        	MainActivity.showAppPicker(owner);
        }
        
    	// true marks the click handled even when the preference matched none of the entries.
    	return true;
    }
}
