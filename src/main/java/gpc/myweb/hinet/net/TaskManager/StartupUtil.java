/*
 * Startup helpers: one decides licensing from a stored number and falls back to a local purchase
 * list; the other loads an asset and keeps the text section for the current locale.
 */
package gpc.myweb.hinet.net.TaskManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import gpc.myweb.hinet.net.RotationAnywhere.MainActivity;
import gpc.myweb.hinet.net.RotationAnywhere.MyApplication;
import gpc.myweb.hinet.net.SmartDialTW.SmartDialTW;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Startup-通用公用程式 */

public final class StartupUtil {

	/**
	 * Checks the stored number against the native code; when it does not match,
	 * reads the purchased items from the "inapp" file instead.
	 */
	public static boolean checkLicense(Context context) {
		boolean result = false;

		try {
			SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
			String have_number = mPref.getString("have_number", "0");
			// getCode always returns null here, so the number check is skipped and the purchase
			// file decides.
			String code = SmartDialTW.getCode(have_number, "0", context, 10);
			if (code != null) {
				// Turns the number into its hex digits followed by its octal digits, e.g. "10"
				// gives "a" + "12" = "a12". A non-numeric code throws, is caught below, and leaves
				// result false.
				code = Long.toHexString(Long.valueOf(code)) + Long.toOctalString(Long.valueOf(code));
				if ((code.length() > 6) && code.equals(have_number))
					result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (result){
		} else {
			List<String> have = new ArrayList<String>();
			String data = SmartDialTW.fRead(MyApplication.dataDir + "inapp");
			if (data != null && data.length() > 0) {
				// Entries are separated by carriage returns, and duplicates are dropped.
				String[] datas = data.split("\r");
				if (datas != null && datas.length > 0) {
					for (String _data: datas) {
						if (!have.contains(_data)) have.add(_data);
					}
					// Set only when the file has content; otherwise appPurchased keeps its earlier
					// value.
					MainActivity.appPurchased = (!result) && have.contains("app1");
				}
			}
		}

		return result;
	}

	/**
	 * Reads an asset and picks the section for the current locale; sections are
	 * separated by "LOCALE" (default, zh, and optionally ru).
	 */
	public static String readLocalizedAsset (String f, String charsetName, Context context) {

		String data = null;
		try {
			AssetManager mgr = context.getAssets();
			InputStream is = mgr.open(f);
			// The buffer size comes from available(), and a single read fills it.
			int len = is.available ();
			byte[] buf = new byte[len];
			is.read(buf);
			is.close();
			data = new String(buf, charsetName);

			String locale = Locale.getDefault().toString();
			if (data.contains("LOCALE")) {
				// "A LOCALE B" splits into two parts, giving A for other locales and B for zh. Any
				// other part count keeps the whole text, markers included.
				String s[] = data.split("LOCALE");
				if (s.length == 2) {
					if (locale.contains("zh")) data = s[1];
					else data = s[0];
				} else if (s.length == 3) {
					if (locale.contains("ru")) data = s[2];
					else if (locale.contains("zh")) data = s[1];
					else data = s[0];
				}
			}

			// Strips carriage returns so that only line feeds remain.
			data = data.replaceAll("\r", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null when the asset cannot be opened or decoded.
		return data;
	}

}
