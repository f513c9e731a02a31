package gpc.myweb.hinet.net.RotationAnywhere;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Before
	public void unpaid() {
		MainActivity.appPurchased = false;
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static boolean restoreAsked() {
		return ShadowLog.getLogsForTag("BillingService").stream().anyMatch(l -> l.msg.equals("requestPurchases"));
	}

	@Test
	public void job1And2_launcherGateAcceptAndSettingsScreen() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		MainActivity gate = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertTrue(gate.isFinishing());
		Intent eulaIntent = shadowOf(gate).getNextStartedActivity();
		assertEquals(EULA.class.getName(), eulaIntent.getComponent().getClassName());

		EULA declined = Robolectric.buildActivity(EULA.class, eulaIntent).setup().get();
		declined.declineButton.performClick();
		Intent uninstall = shadowOf(declined).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:gpc.myweb.hinet.net.RotationAnywhere", uninstall.getDataString());
		assertTrue(declined.isFinishing());

		EULA eula = Robolectric.buildActivity(EULA.class, eulaIntent).setup().get();
		assertFalse(eula.acceptButton.isEnabled());
		eula.checkBox.performClick();
		assertTrue(eula.acceptButton.isEnabled());
		eula.acceptButton.performClick();
		assertEquals(1, android.preference.PreferenceManager.getDefaultSharedPreferences(eula).getInt("eula_value", 0));
		assertTrue(eula.isFinishing());

		ActivityController<MainActivity> controller =
				Robolectric.buildActivity(MainActivity.class, shadowOf(eula).getNextStartedActivity()).setup();
		MainActivity main = controller.get();
		await(SettingsTest::restoreAsked);
		assertEquals("Rotation Anywhere", main.changelogScreen.getTitle());
		assertEquals("Version 1.0", main.changelogScreen.getSummary());
		assertEquals(main.getString(R.string.pro_fail), main.buyScreen.getSummary());
		assertTrue(main.buyScreen.isEnabled());
		assertFalse(main.appPickerScreen.isEnabled());
		assertFalse(main.applyToAllPref.isEnabled());
		controller.pause().stop().destroy();
		assertEquals("gpc.myweb.hinet.net.RotationAnywhere.UPDATE_CONFIG",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}
}
