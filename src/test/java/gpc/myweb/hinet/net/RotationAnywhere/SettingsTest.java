/*
 * Robolectric tests of MainActivity, the settings screen. They cover the launcher's EULA gate, the
 * about entries, the service switch, buying through the billing service, the per-app rotation
 * picker, purchase restore at start and the licence check. Helpers drive the UI as a user would:
 * tap goes through the preference list's adapter, press and pick click dialog buttons and items.
 * Each helper idles the main looper afterwards so that posted work, including billing answers, has
 * run before the next assertion. unpaid() resets MainActivity.appPurchased and the billing paid
 * flag, both statics that outlive a test.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import gpc.myweb.hinet.net.RotationAnywhere.Billing.BillingService;
import gpc.myweb.hinet.net.SmartDialTW.SmartDialTW;
import gpc.myweb.hinet.net.TaskManager.StartupUtil;

import java.util.Arrays;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Before
	public void unpaid() {
		MainActivity.appPurchased = false;
		BillingService.setPaid(false);
	}

	/**
	 * The intent the launcher sends, so MainActivity starts as it would from the home screen.
	 */
	static Intent launchIntent() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	/** The settings screen from the launcher, with the licence agreement accepted and billing set up. */
	static MainActivity settings() throws InterruptedException {
		// eula_value 1 is what accepting the EULA stores, and it lets MainActivity past the gate.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("eula_value", 1).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup().get();
		// An unpaid screen asks billing to restore purchases; waiting for that request means
		// billing has been connected before a test uses it.
		if (!MainActivity.appPurchased) {
			await(SettingsTest::restoreAsked);
		}
		return main;
	}

	/** Taps a preference as the screen's list does. */
	static void tap(MainActivity main, Preference preference) {
		PreferenceScreen screen = main.getPreferenceScreen();
		ListAdapter adapter = screen.getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Found by identity, which gives the preference's position in the flattened list, the
			// index onItemClick takes; the view and parent arguments are passed as null.
			if (adapter.getItem(i) == preference) {
				screen.onItemClick(null, null, i, 0);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog() {
		// The most recently shown dialog from any activity; tests read it straight after the
		// action that opens it.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void pick(int item) {
		shadowOf(dialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean unlocked(MainActivity main) {
		// The paid state: the picker and apply_to_all are enabled, buy is disabled, and the about
		// title ends with the pro_google string.
		return main.appPickerScreen.isEnabled() && main.applyToAllPref.isEnabled() && !main.buyScreen.isEnabled()
				&& main.aboutScreen.getTitle().toString().endsWith(main.getString(R.string.pro_google));
	}

	/** Buys app1 through the buy dialog's Google Play button. */
	static void buy(MainActivity main) {
		tap(main, main.buyScreen);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls for up to 500 rounds of 10 ms, about five seconds; the assertion after the loop
		// turns a timeout into a test failure.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static boolean restoreAsked() {
		// Depends on the billing service logging "requestPurchases" under the tag BillingService.
		return ShadowLog.getLogsForTag("BillingService").stream().anyMatch(l -> l.msg.equals("requestPurchases"));
	}

	@Test
	public void launcherGateAcceptAndSettingsScreen() throws Exception {
		// Without eula_value, MainActivity finishes at once and opens the EULA.
		MainActivity gate = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup().get();
		assertTrue(gate.isFinishing());
		Intent eulaIntent = shadowOf(gate).getNextStartedActivity();
		assertEquals(EULA.class.getName(), eulaIntent.getComponent().getClassName());

		EULA declined = Robolectric.buildActivity(EULA.class, eulaIntent).setup().get();
		// Declining asks to uninstall this package and closes the EULA.
		declined.declineButton.performClick();
		Intent uninstall = shadowOf(declined).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:gpc.myweb.hinet.net.RotationAnywhere", uninstall.getDataString());
		assertTrue(declined.isFinishing());

		EULA eula = Robolectric.buildActivity(EULA.class, eulaIntent).setup().get();
		// Accept stays disabled until the box is ticked; accepting stores eula_value 1 and starts
		// the settings screen.
		assertFalse(eula.acceptButton.isEnabled());
		eula.checkBox.performClick();
		assertTrue(eula.acceptButton.isEnabled());
		eula.acceptButton.performClick();
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(eula).getInt("eula_value", 0));
		assertTrue(eula.isFinishing());

		ActivityController<MainActivity> controller =
				Robolectric.buildActivity(MainActivity.class, shadowOf(eula).getNextStartedActivity()).setup();
		MainActivity main = controller.get();
		await(SettingsTest::restoreAsked);
		assertEquals("Rotation Anywhere", main.aboutScreen.getTitle());
		assertEquals("Version 1.0", main.aboutScreen.getSummary());
		// An unpaid screen offers the buy entry and keeps the picker and apply_to_all disabled.
		assertEquals(main.getString(R.string.pro_fail), main.buyScreen.getSummary());
		assertTrue(main.buyScreen.isEnabled());
		assertFalse(main.appPickerScreen.isEnabled());
		assertFalse(main.applyToAllPref.isEnabled());
		// Tearing the screen down broadcasts UPDATE_CONFIG; it is the first broadcast of the test,
		// hence index 0.
		controller.pause().stop().destroy();
		assertEquals("gpc.myweb.hinet.net.RotationAnywhere.UPDATE_CONFIG",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void aboutEntries() throws Exception {
		MainActivity main = settings();
		tap(main, main.aboutScreen);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// From the about entry the EULA opens with the "ignore" extra, read-only: no box, no
		// Decline, and Accept already enabled.
		assertTrue(intent.getBooleanExtra("ignore", false));
		EULA eula = Robolectric.buildActivity(EULA.class, intent).setup().get();
		assertEquals(View.GONE, eula.checkBox.getVisibility());
		assertEquals(View.GONE, eula.declineButton.getVisibility());
		assertTrue(eula.acceptButton.isEnabled());

		tap(main, main.moreAppsScreen);
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://search?q=pub:SampleDev", intent.getDataString());

		tap(main, main.changelogScreen);
		assertEquals(main.getString(R.string.pref1_4), shadowOf(dialog()).getTitle());
		assertEquals(main.changelogText, shadowOf(dialog()).getMessage().toString());
		assertTrue(main.changelogText.startsWith("Version 1.0\n"));

		// readLocalizedAsset follows the default locale, which is set back to US afterwards so
		// later tests read the default text.
		Locale.setDefault(Locale.TAIWAN);
		assertTrue(StartupUtil.readLocalizedAsset("changelog.txt", "utf-8", main).startsWith("版本 1.0\n"));
		Locale.setDefault(new Locale("ru"));
		assertTrue(StartupUtil.readLocalizedAsset("changelog.txt", "utf-8", main).startsWith("Версия 1.0\n"));
		Locale.setDefault(Locale.US);
	}

	@Test
	public void serviceSwitch() throws Exception {
		// The switch reads RService.running while the screen is built, so it starts checked; the
		// flag is cleared afterwards and the taps decide the rest.
		RService.running = true;
		MainActivity main = settings();
		RService.running = false;
		assertTrue(main.enablePref.isChecked());
		// The first tap stops the service and the second starts it again.
		tap(main, main.enablePref);
		assertEquals(RService.class.getName(), shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
		tap(main, main.enablePref);
		assertEquals(RService.class.getName(), shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
		assertTrue(main.enablePref.isChecked());
	}

	@Test
	public void buyThroughGooglePlay() throws Exception {
		MainActivity main = settings();
		tap(main, main.buyScreen);
		AlertDialog buy = dialog();
		// The buy dialog's text comes from buy1.txt; neutral is PayPal and negative is cancel.
		assertEquals(StartupUtil.readLocalizedAsset("buy1.txt", "utf-8", main), shadowOf(buy).getMessage().toString());
		assertEquals("PayPal", buy.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		assertEquals(main.getString(R.string.cancel), buy.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// With paid false, billing answers the purchase as cancelled: nothing unlocks and no inapp
		// file is written.
		press(buy, AlertDialog.BUTTON_POSITIVE);
		assertFalse(unlocked(main));
		assertNull(SmartDialTW.fRead(MyApplication.dataDir + "inapp"));

		// With no billing service, buying shows buy_inapp_fail and finishes the screen.
		main.billingService = null;
		buy(main);
		assertEquals(main.getString(R.string.buy_inapp_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());

		// Once paid, the purchase writes "app1\r" to the inapp file and unlocks the screen.
		BillingService.setPaid(true);
		main = settings();
		buy(main);
		assertTrue(SmartDialTW.fRead(MyApplication.dataDir + "inapp").contains("app1\r"));
		assertTrue(unlocked(main));
	}

	@Test
	public void perAppRotationPicker() throws Exception {
		// A made-up home-screen app, so the picker lists an entry besides this app.
		ActivityInfo other = new ActivityInfo();
		other.packageName = "com.example.other";
		other.name = "com.example.other.Main";
		other.nonLocalizedLabel = "Other";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = other;
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(home, info);

		MainActivity main = settings();
		tap(main, main.appPickerScreen);
		// Until the app is bought, tapping the picker opens no dialog.
		assertNull(ShadowAlertDialog.getLatestDialog());
		BillingService.setPaid(true);
		buy(main);
		tap(main, main.appPickerScreen);
		CharSequence[] apps = shadowOf(dialog()).getItems();
		// Entries are labels preceded by two spaces, and position 0 carries an ImageSpan for the
		// icon.
		assertEquals("  Rotation Anywhere", apps[1].toString());
		assertEquals("  Other", apps[0].toString());
		assertEquals(1, ((android.text.Spanned) apps[0]).getSpans(0, 1, android.text.style.ImageSpan.class).length);

		pick(0);
		// Picking an app offers the default_action_name choices; choosing index 2 saves favorite 2
		// for that activity and reopens the list with the choice's name in parentheses.
		assertEquals(Arrays.asList(main.getResources().getStringArray(R.array.default_action_name)),
				Arrays.asList(shadowOf(dialog()).getItems()));
		pick(2);
		assertEquals(2, RService.loadFavorites().get("com.example.other,com.example.other.Main"));
		apps = shadowOf(dialog()).getItems();
		assertEquals("  Other (Landscape)", apps[0].toString());

		pick(1);
		AlertDialog choices = dialog();
		// Cancelling the choices returns to a fresh list that keeps the label; cancelling the list
		// and tapping the picker again opens a new one.
		choices.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(choices, dialog());
		assertEquals("  Other (Landscape)", shadowOf(dialog()).getItems()[0].toString());

		AlertDialog list = dialog();
		list.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		tap(main, main.appPickerScreen);
		assertNotSame(list, dialog());
	}

	@Test
	public void restorePurchaseAtStart() throws Exception {
		MainActivity main = settings();
		assertTrue(restoreAsked());
		assertFalse(unlocked(main));

		// The log is cleared so that restoreAsked reports only on the next screen.
		ShadowLog.reset();
		// An inapp file that lists only "other" is loaded into purchasedItems, so no restore is
		// requested and the screen stays locked.
		SmartDialTW.fWrite(MyApplication.dataDir + "inapp", "other\r", 0);
		MainActivity other = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup().get();
		await(() -> other.purchasedItems != null && other.purchasedItems.contains("other"));
		assertFalse(restoreAsked());
		assertFalse(unlocked(other));

		// An inapp file that lists app1 unlocks the screen.
		SmartDialTW.fWrite(MyApplication.dataDir + "inapp", "app1\r", 0);
		assertTrue(unlocked(settings()));
	}

	@Test
	public void licenseCheck() {
		android.content.Context context = RuntimeEnvironment.getApplication();
		// None of these stored numbers passes the licence check.
		for (String number : new String[] {"0", "12345670", "bc614e57060516"}) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("have_number", number).commit();
			assertFalse(StartupUtil.checkLicense(context));
		}
		// With app1 in the inapp file, checkLicense still returns false but sets appPurchased; a
		// file with only app2 clears it.
		SmartDialTW.fWrite(MyApplication.dataDir + "inapp", "tHUIYdcxl90e8*AKLScxsakI*OUIOUIOUIUhjcvx10365&%4\rapp1\r", 0);
		assertFalse(StartupUtil.checkLicense(context));
		assertTrue(MainActivity.appPurchased);
		SmartDialTW.fWrite(MyApplication.dataDir + "inapp", "app2\r", 0);
		StartupUtil.checkLicense(context);
		assertFalse(MainActivity.appPurchased);
	}
}
