/*
 * Runs the preference screen that controls the rotation service, gated behind the EULA and a paid
 * tier. onCreate sends the user to EULA unless the stored "eula_value" is 1, then wires
 * preferences to shared click and change listener objects and sets the UI from the license state.
 * The paid state comes from two sources, StartupUtil.checkLicense and the static appPurchased
 * flag, which restorePurchases derives from a list of item names stored in the "inapp" file under
 * MyApplication.dataDir. The static helpers take the activity explicitly and are the entry points
 * used by its listeners, threads and handler.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import gpc.myweb.hinet.net.RotationAnywhere.Billing.BillingObservers;
import gpc.myweb.hinet.net.RotationAnywhere.Billing.BillingService;
import gpc.myweb.hinet.net.SmartDialTW.SmartDialTW;
import gpc.myweb.hinet.net.TaskManager.StartupUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends PreferenceActivity {
	/**
	 * Static, so it is shared by every instance and survives this activity being recreated;
	 * setupBilling resets it and restorePurchases sets it.
	 */
	public static boolean appPurchased = false;
	CheckBoxPreference enablePref, applyToAllPref;
	PreferenceScreen moreAppsScreen, aboutScreen, buyScreen, changelogScreen, appPickerScreen;
	TelephonyManager telephonyManager;
	ArrayList purchasedItems;
	BillingService billingService;
	BillingListener billingCallback;
	Context context = this;
	String changelogText = "";
	int eulaValue = 0;
	/**
	 * One shared key listener is attached to every dialog this class builds.
	 */
	public static DialogInterface.OnKeyListener keyListener = new SearchKeyDismissListener();
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sent on every destroy, so other components can reload settings changed on this screen.
		Intent in = new Intent("gpc.myweb.hinet.net.RotationAnywhere.UPDATE_CONFIG");
		context.sendBroadcast(in);

		// Null when billing was never set up or setupBilling failed.
		if (billingService != null) {
			billingService.stop();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		eulaValue = PreferenceManager.getDefaultSharedPreferences(context).getInt("eula_value", 0);
		changelogText = StartupUtil.readLocalizedAsset("changelog.txt", "utf-8", context);
		if (MyApplication.sdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1) {
			setTheme(android.R.style.Theme_Holo);
		} else {
			setTheme(android.R.style.Theme_Black);
		}
		
		// Any stored value other than 1, including the default 0 when none is stored, redirects to
		// the EULA screen without building any preferences.
		if (eulaValue != 1) {
			super.onCreate(savedInstanceState);
			finish();
			Intent intent = new Intent();
			intent.setClass(context, EULA.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			super.onCreate(savedInstanceState);
			telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			addPreferencesFromResource(R.xml.pref);
			aboutScreen = (PreferenceScreen)findPreference("pref1_1");
			moreAppsScreen = (PreferenceScreen)findPreference("pref1_2");
			buyScreen = (PreferenceScreen)findPreference("pref1_3");
			changelogScreen = (PreferenceScreen)findPreference("pref1_4");
			appPickerScreen = (PreferenceScreen)findPreference("pref2_3");
			applyToAllPref = (CheckBoxPreference)findPreference("apply_to_all");
			String[] items = changelogText.split("\n");
			// split always returns at least one element, so the first changelog line becomes the
			// about summary, empty if the asset text was empty.
			if (items != null && items.length > 0) {
				aboutScreen.setSummary(items[0]);
			}
			
			enablePref = (CheckBoxPreference) findPreference("gogo");
			aboutScreen.setOnPreferenceClickListener(clickListener);
			moreAppsScreen.setOnPreferenceClickListener(clickListener);
			buyScreen.setOnPreferenceClickListener(clickListener);
			changelogScreen.setOnPreferenceClickListener(clickListener);
			appPickerScreen.setOnPreferenceClickListener(clickListener);
			// The checkbox mirrors the service's static running flag instead of a stored
			// preference.
			enablePref.setChecked(RService.running);
			enablePref.setOnPreferenceChangeListener(changeListener);		

			String imei = telephonyManager.getDeviceId();
			String summary;
			// Identifiers shorter than 12 characters or absent are treated as unavailable and
			// replaced by the failure string.
			if (imei != null && imei.length() >= 12) {
				summary = "IMEI: " + imei;
			} else {
				summary = context.getString(R.string.pro_fail);
			}
			buyScreen.setSummary(summary);		
			
			boolean pro = StartupUtil.checkLicense(context);
			updateUi();
			// The activation thread starts only when neither the license check nor a restored
			// purchase grants the paid tier.
			if (!appPurchased && !pro) {
				new ActivationThread(this).start();
			}
		}
	}
	
	private Preference.OnPreferenceChangeListener changeListener = new MainPreferenceChangeListener(this);
	
	/**
	 * Guards showAppPicker so the picker list is not built and shown again while this flag is
	 * true.
	 */
	boolean listBuilt = false;
	private Preference.OnPreferenceClickListener clickListener = new MainPreferenceClickListener(this);

	Handler handler = new MainHandler(this);

	ProgressDialog progressDialog = null;

	DialogInterface.OnClickListener googlePlayListener = new BuyInAppListener(this);
    
	/**
	 * Picks one of three states in priority order: license check first, then appPurchased,
	 * otherwise the free state with the app picker and apply-to-all disabled and buying enabled.
	 */
	final void updateUi() {
		appPickerScreen.setEnabled(true);
		applyToAllPref.setEnabled(true);
		if (StartupUtil.checkLicense(context)) {
			buyScreen.setEnabled(false);
			aboutScreen.setTitle(context.getString(R.string.app_name) + " "+context.getString(R.string.pro_paypal));
		} else if (appPurchased) {
			buyScreen.setEnabled(false);
			aboutScreen.setTitle(context.getString(R.string.app_name) + " "+context.getString(R.string.pro_google));
		} else {
			applyToAllPref.setEnabled(false);
			appPickerScreen.setEnabled(false);
			buyScreen.setEnabled(true);
			aboutScreen.setTitle(context.getString(R.string.app_name));
		}
	}

	static void clearListBuilt(MainActivity activity) {
		activity.listBuilt = false;
	}

	// Lists launcher and home activities, each with the action already assigned to it
	static void showAppPicker(MainActivity activity) {
		// While listBuilt is true the call does nothing; clearListBuilt must run before the picker
		// can open again.
		if (!activity.listBuilt) {
			String[] actionNames = activity.context.getResources().getStringArray(R.array.default_action_name);
			HashMap map = RService.loadFavorites();
			List list = new ArrayList<>();
			PackageManager packageManager = activity.context.getPackageManager();
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
				// Keys have the form "package,activityClass", which must match the keys in the
				// favorites map.
				String key = info.activityInfo.packageName + "," + info.activityInfo.name;
				SortableApp entry = new SortableApp();
				entry.info = info;
				entry.name = info.activityInfo.loadLabel(packageManager).toString();
				entry.key = key;
				Integer action = (Integer) map.get(key);
				// A stored action above 0 is appended by index, so a stored 2 turns "Camera" into
				// "Camera (" + actionNames[2] + ")"; 0 or a missing entry leaves the plain label.
				if (action != null && action.intValue() > 0) {
					entry.priority = action;
					entry.name = entry.name + " (" + actionNames[action.intValue()] + ")";
				}
				list.add(entry);
			}
			intent.removeCategory(Intent.CATEGORY_LAUNCHER);
			intent.addCategory(Intent.CATEGORY_HOME);
			// Home activities are added after launcher ones, so an activity matching both
			// categories appears twice.
			for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
				String key = info.activityInfo.packageName + "," + info.activityInfo.name;
				SortableApp entry = new SortableApp();
				entry.info = info;
				entry.name = info.activityInfo.loadLabel(packageManager).toString();
				entry.key = key;
				Integer action = (Integer) map.get(key);
				if (action != null && action.intValue() > 0) {
					entry.priority = action;
					entry.name = entry.name + " (" + actionNames[action.intValue()] + ")";
				}
				list.add(entry);
			}
			// If sorting throws, the exception is ignored and the list keeps query order.
			try {
				Collections.sort(list);
			} catch (Exception e) {
			}
			activity.listBuilt = true;
			WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(metrics);
			float density = metrics.density;
			AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
			SpannableString[] labels = new SpannableString[list.size()];
			for (int i = 0; i < labels.length; i++) {
				labels[i] = new SpannableString("  " + ((SortableApp) list.get(i)).name);
				try {
					Drawable drawable = ((SortableApp) list.get(i)).info.loadIcon(packageManager);
					// Icons are scaled to 24 units times the screen density, so a density of 2.0
					// gives a 48 by 48 pixel icon.
					drawable.setBounds(0, 0, (int) (24.0F * density), (int) (24.0F * density));
					// The image replaces the first of the two leading spaces, leaving one space
					// between icon and label.
					labels[i].setSpan(new ImageSpan(drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				} catch (Exception e) {
				}
			}
			MainCancelListener cancelListener = new MainCancelListener(activity);
			// The click listener gets the same list, names and map, so item positions match the
			// displayed labels.
			builder.setItems(labels, new ItemClickListener(activity, list, actionNames, map)).setCancelable(true);
			builder.setOnCancelListener(cancelListener);
			builder.setTitle(activity.context.getString(R.string.pref2_3));
			builder.create().show();
			return;
		}
	}

	// Adds or removes a purchased item, stores the list and reloads it
	static void updatePurchasedItem(MainActivity activity, String item, boolean purchased) {
		// A new list always starts with the same fixed first entry, as restorePurchases also does.
		if (activity.purchasedItems == null) {
			activity.purchasedItems = new ArrayList<>();
			activity.purchasedItems.add("tHUIYdcxl90e8*AKLScxsakI*OUIOUIOUIUhjcvx10365&%4");
		}
		// Duplicates are not added, and removing an absent item does nothing.
		if (purchased) {
			if (!activity.purchasedItems.contains(item)) {
				activity.purchasedItems.add(item);
			}
		} else if (activity.purchasedItems.contains(item)) {
			activity.purchasedItems.remove(item);
		}
		// Items are joined with a trailing "\r" each, so the seed and "app1" give
		// "<seed>\rapp1\r".
		String content = "";
		for (String purchasedItem : (ArrayList<String>) activity.purchasedItems) {
			content = content + purchasedItem + "\r";
		}
		SmartDialTW.fWrite(MyApplication.dataDir + "inapp", content, content.length());
		// Reloads from the file just written, recomputing appPurchased without asking the billing
		// service again.
		activity.restorePurchases(false);
	}

	static void restoreWithRequest(MainActivity activity) {
		activity.restorePurchases(true);
	}

	final void restorePurchases(boolean doRequest) {
		// Nothing happens when billing is not set up, so appPurchased stays as it was.
		if (billingService != null) {
	        purchasedItems = new ArrayList();
			purchasedItems.add("tHUIYdcxl90e8*AKLScxsakI*OUIOUIOUIUhjcvx10365&%4");
			String s = SmartDialTW.fRead(MyApplication.dataDir +"inapp");
			if (s != null && s.length() > 0) {
				String[] items = s.split("\r");
				for (String purchasedItem : items) {
					if (!purchasedItems.contains(purchasedItem)) {
						purchasedItems.add(purchasedItem);
					}
				}
				// The paid tier is granted only when "app1" is in the list; updateUi runs only for
				// that case, so this path never downgrades the UI.
				appPurchased = purchasedItems.contains("app1");
				if (appPurchased) {
					updateUi();
				}
				return;
			}
			// The billing service is asked for purchases only when the file is missing or empty
			// and the caller allows a request.
			if (doRequest) {
				billingService.requestPurchases();
			}
		}
	}

	static void showLicenseProgress(MainActivity activity) {
		String message = activity.context.getString(R.string.plz);
		// A dialog already showing is dismissed so only one progress dialog exists at a time.
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		activity.progressDialog = null;
		activity.progressDialog = new ProgressDialog(activity.context);
		activity.progressDialog.setTitle(R.string.pref1_3);
		activity.progressDialog.setMessage(message);
		activity.progressDialog.setOnKeyListener(keyListener);
		// The dialog cannot be cancelled by the user; the started thread and later code must close
		// it.
		activity.progressDialog.setCancelable(false);
		activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		try {
			// A failure to show, such as after the window has gone, is ignored and the thread
			// still starts.
			activity.progressDialog.show();
		} catch (Exception e) {
		}
		new NumberFetchThread(activity).start();
	}

	static void showActivationFailed(MainActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.active_fail);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.ok, new OpenSiteDialogListener(activity));
		builder.setNegativeButton(R.string.cancel, null);
		builder.setOnKeyListener(keyListener);
		builder.show();
	}

	static void showBuyDialog(MainActivity activity) {
		try {
			String s = StartupUtil.readLocalizedAsset("buy1.txt", "utf-8", activity.context);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
			builder.setTitle(R.string.app_name);
			SpannableString message = new SpannableString(s);
			Linkify.addLinks(message, Linkify.WEB_URLS);
			builder.setMessage(message);
			builder.setCancelable(true);
			builder.setPositiveButton("Google Play", activity.googlePlayListener);
			builder.setNeutralButton("PayPal", new PayPalClickListener(activity));
			builder.setNegativeButton(R.string.cancel, null);
			builder.setOnKeyListener(keyListener);
			((TextView) builder.show().findViewById(android.R.id.message))
					.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void setupBilling(MainActivity activity) {
		// Billing is attempted only above API 3.
		if (MyApplication.sdkVersion > 3) {
			try {
				appPurchased = false;
				activity.billingCallback = new BillingListener(activity, activity, activity.handler);
				activity.billingService = new BillingService();
				activity.billingService.setContext(activity.context);
				BillingObservers.register(activity.billingCallback);
				activity.billingService.connect();
			} catch (Exception e) {
				// On failure the service is nulled so restorePurchases and onDestroy skip it.
				activity.billingService = null;
			}
		}
	}
}
