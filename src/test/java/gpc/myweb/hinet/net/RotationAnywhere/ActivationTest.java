/*
 * Robolectric tests of licence activation, which point the app at a loopback HTTP server through
 * the system property SmartDialTW.16 and check what ends up under the have_number preference.
 * Before each test the static appPurchased flag is cleared and the emulated phone is given a fixed
 * IMEI. After each test the server is stopped. One test goes through the buy screen's PayPal
 * button to the refusal the licence server sends; the other calls NumberResolver directly against
 * a table of reply bodies.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import licence.LicenceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import gpc.myweb.hinet.net.TaskManager.StartupUtil;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
	static final String IMEI = "356938035643809";
	final Application app = RuntimeEnvironment.getApplication();
	HttpServer server;
	/**
	 * Body that the hand-made server in resolveNumberReplyRules sends; it is set before each
	 * request.
	 */
	String reply;

	@Before
	public void device() {
		MainActivity.appPurchased = false;
		shadowOf((TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE)).setDeviceId(IMEI);
	}

	@After
	public void stopServer() {
		// Stopped unconditionally, so every test has to assign server before doing anything else.
		server.stop(0);
	}

	@Test
	public void activateThroughPayPal() throws Exception {
		// Port 0 lets the system pick a free port; address reads the real one back.
		server = LicenceServer.start(0);
		System.setProperty("SmartDialTW.16", LicenceServer.address(server));
		MainActivity main = SettingsTest.settings();
		// The buy screen's summary shows the IMEI that device() gave the phone.
		assertEquals("IMEI: " + IMEI, main.buyScreen.getSummary());
		SettingsTest.tap(main, main.buyScreen);
		// The neutral button is the PayPal one, whose listener opens the progress dialog that the
		// next lines check.
		SettingsTest.press(SettingsTest.dialog(), AlertDialog.BUTTON_NEUTRAL);
		ProgressDialog progress = main.progressDialog;
		assertEquals(main.getString(R.string.pref1_3), shadowOf(progress).getTitle());
		assertEquals(main.getString(R.string.plz), shadowOf(progress).getMessage());
		assertTrue(progress.isShowing());

		// await idles the main looper every 10 ms for up to 500 rounds until the lookup has closed
		// the dialog.
		SettingsTest.await(() -> !progress.isShowing());
		// The refusal lists no device, so the stored number becomes "0".
		assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app).getString("have_number", null));
		AlertDialog failed = SettingsTest.dialog();
		assertEquals(main.getString(R.string.active_fail), shadowOf(failed).getMessage().toString());
		// Confirming the failure opens the developer site and finishes the settings screen, as the
		// next lines check.
		SettingsTest.press(failed, AlertDialog.BUTTON_POSITIVE);
		Intent site = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://developer.example", site.getDataString());
		assertTrue(main.isFinishing());
		assertFalse(StartupUtil.checkLicense(app));
		assertFalse(MainActivity.appPurchased);
	}

	@Test
	public void resolveNumberReplyRules() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = reply.getBytes();
			// A length of -1 tells HttpServer that no body follows; 0 would mean a chunked body of
			// unknown length.
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("SmartDialTW.16", LicenceServer.address(server));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Each row is a reply body, the have_number expected afterwards, and whether the process
		// is expected to be killed. A line after the header that holds this IMEI gives the number
		// after its comma (4567890); a header with no matching IMEI gives 0; "Y7654321" gives
		// 7654321; "Z" gives 0; "X" gives 0 and kills the process; an empty body leaves the
		// earlier value in place.
		String[][] cases = {
				{"I am a header<br>111111111111111,1<br>" + IMEI + ",4567890<br>", "4567890", "false"},
				{"I am a header<br>111111111111111,1<br>", "0", "false"},
				{"Y7654321", "7654321", "false"},
				{"Z", "0", "false"},
				{"X", "0", "true"},
				{"", "kept", "false"}};
		for (String[] c : cases) {
			// Seeded before every case so the empty-reply row can show the value left untouched.
			prefs.edit().putString("have_number", "kept").commit();
			// Cleared so that wasKilled reports only on this case.
			ShadowProcess.clearKilledProcesses();
			reply = c[0];
			NumberResolver.resolveNumber(app, false);
			// The reply body is the assertion message, which shows which row failed.
			assertEquals(c[0], c[1], prefs.getString("have_number", null));
			assertEquals(c[0], Boolean.parseBoolean(c[2]), ShadowProcess.wasKilled(android.os.Process.myPid()));
			// No reply in the table makes the licence check pass.
			assertFalse(StartupUtil.checkLicense(app));
		}
	}
}
