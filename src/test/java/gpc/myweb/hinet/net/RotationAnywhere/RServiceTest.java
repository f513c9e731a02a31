/*
 * Robolectric tests of RService, which sets the screen orientation of the foreground app through
 * its own overlay window. Tests fake the task list through the ActivityManager shadow, start the
 * service as the settings switch does, and wait for layoutParams.screenOrientation to change.
 * Favorites map "package,activity" keys to an index into rotationValues. That index, or
 * default_action, or now_rotation when apply_to_all is set, decides the rotation. RService.running
 * is static, so stop() destroys any service a test leaves running to keep the next test clean.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.HashMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RServiceTest {
	/**
	 * The app's own package, which is also the prefix of the service's broadcast and notification
	 * actions.
	 */
	static final String SELF = "gpc.myweb.hinet.net.RotationAnywhere";
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by start(); stop() and rotationService destroy the service through it.
	 */
	ServiceController<RService> controller;

	@After
	public void stop() {
		if (RService.running) {
			controller.destroy();
		}
	}

	/** Makes the app whose activity is named the foreground one, as the system's task list tells it. */
	void top(String pkg, String cls) {
		// A single task, so its topActivity is what the service sees as the foreground activity.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, cls);
		shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** Starts RService as the settings screen's switch does. */
	RService start() {
		// The service is built from the intent the app actually sent, so it receives exactly what
		// the switch would send; startCommand passes flags 0 and start id 1.
		app.startService(new Intent(app, RService.class));
		controller = Robolectric.buildService(RService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		return controller.get();
	}

	static java.util.List<android.view.View> views(RService service) {
		// The views the service has attached through its window manager; the overlay is expected
		// to be the only one.
		return ((ShadowWindowManagerImpl) Shadow.extract(service.windowManager)).getViews();
	}

	static int orientation(RService service) {
		// The service applies a rotation by updating these layout params, so this field is the
		// observed result.
		return service.layoutParams.screenOrientation;
	}

	static void await(RService service, int orientation) throws InterruptedException {
		SettingsTest.await(() -> orientation(service) == orientation);
	}

	void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		// Idled so that receivers registered on the main looper have run before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void favorites(String key, int choice) {
		// Load, change and save keep the other entries in the favorites file.
		HashMap favorites = RService.loadFavorites();
		favorites.put(key, choice);
		RService.saveFavorites(favorites);
	}

	@Test
	public void rotationService() throws Exception {
		// With apply_to_all off, an app with no favorite gets default_action, here index 2, as
		// com.b shows below.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("apply_to_all", false).putString("default_action", "2").commit();
		favorites("com.a,com.a.Main", 3);
		top("com.a", "com.a.Main");
		RService service = start();
		assertTrue(RService.running);
		// need_restart is true while the service runs and false after it is destroyed;
		// restartAfterBoot depends on this flag.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("need_restart", false));
		assertEquals(Collections.singletonList(service.rootLayout), views(service));
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals(SELF + ".Show", shadowOf(notification.contentIntent).getSavedIntent().getAction());
		// com.a has favorite 3, so the orientation settles on rotationValues[3].
		await(service, service.rotationValues[3]);

		// Newer platforms may report no running task; the poll then keeps going.
		shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		new TopActivityTask(service).run();
		top("com.b", "com.b.Main");
		await(service, service.rotationValues[2]);

		// apply_to_all with now_rotation 4 overrides com.a's favorite 3 once UPDATE_CONFIG makes
		// the service reread the preferences.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("apply_to_all", true).putInt("now_rotation", 4).commit();
		broadcast(SELF + ".UPDATE_CONFIG");
		top("com.a", "com.a.Main");
		await(service, service.rotationValues[4]);

		controller.destroy();
		assertFalse(RService.running);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("need_restart", true));
		// Destroying the service also removes its overlay view.
		assertTrue(views(service).isEmpty());
	}

	@Test
	public void rotationPanel() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("apply_to_all", false).commit();
		// The app itself is on top, with no favorite and no default_action, so index 0 applies.
		top(SELF, SELF + ".MainActivity");
		android.graphics.drawable.Drawable icon = new android.graphics.drawable.ColorDrawable();
		// A known drawable, so the panel's icon can be checked by identity.
		shadowOf(app.getPackageManager()).setApplicationIcon(SELF, icon);
		RService service = start();
		await(service, service.rotationValues[0]);
		// The notification's content intent, with action SELF.Show, opens the panel.
		shadowOf(service).getLastForegroundNotification().contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(service.panelVisible);
		assertEquals("Rotation Anywhere", service.labelView.getText().toString());
		assertSame(icon, service.iconButton.getDrawable());
		// When open, the panel is 280 by 128 dp scaled by density; when hidden its width shrinks
		// to 1, as checked after the back key.
		assertEquals((int) (280 * service.density), service.layoutParams.width);
		assertEquals((int) (128 * service.density), service.layoutParams.height);
		assertEquals(R.drawable.rotate1, shadowOf(service.rotateButton1.getDrawable()).getCreatedFromResId());

		// Each row holds a button id, the favorite index saved for the foreground activity after
		// the press, and the drawable the button then shows. Pressing imageButton2 twice goes from
		// 1 to 0 and from rotate1b back to rotate1. imageButton3 goes to 2 and then 4.
		// imageButton4 goes to 3 and then 5. Every press applies the new index at once.
		int[][] presses = {{R.id.imageButton2, 1, R.drawable.rotate1b}, {R.id.imageButton2, 0, R.drawable.rotate1},
				{R.id.imageButton3, 2, R.drawable.rotate2b}, {R.id.imageButton3, 4, R.drawable.rotate4b},
				{R.id.imageButton4, 3, R.drawable.rotate3b}, {R.id.imageButton4, 5, R.drawable.rotate5b}};
		for (int[] press : presses) {
			android.widget.ImageButton button = service.rootLayout.findViewById(press[0]);
			button.performClick();
			assertEquals(press[1], RService.loadFavorites().get(SELF + "," + SELF + ".MainActivity"));
			assertEquals(service.rotationValues[press[1]], orientation(service));
			assertEquals(press[2], shadowOf(button.getDrawable()).getCreatedFromResId());
			// FLAG_NOT_FOCUSABLE stays clear while the panel is open, and the back key that
			// follows is delivered to it.
			assertEquals(0, service.layoutParams.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		// Four ways of closing the panel are checked in turn: back key, touch outside, the icon,
		// and settings; setPanelVisible reopens it between them.
		service.rootLayout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(service.panelVisible);
		assertEquals(1, service.layoutParams.width);

		RService.setPanelVisible(service, true);
		service.rootLayout.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertFalse(service.panelVisible);

		RService.setPanelVisible(service, true);
		service.iconButton.performClick();
		assertFalse(service.panelVisible);

		RService.setPanelVisible(service, true);
		service.settingsButton.performClick();
		assertFalse(service.panelVisible);
		// The settings button also opens MainActivity as it closes the panel.
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// A long press on rotateButton2 makes the service stop itself.
		service.rotateButton2.performLongClick();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void screenAndSettingsEvents() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("apply_to_all", false).commit();
		top("com.a", "com.a.Main");
		RService service = start();
		await(service, service.rotationValues[0]);

		// While the screen is off the rotation does not follow the new foreground app: com.b has
		// favorite 3 and is on top, yet index 0 still holds after 100 ms.
		broadcast("android.intent.action.SCREEN_OFF");
		favorites("com.b,com.b.Main", 3);
		top("com.b", "com.b.Main");
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(service.rotationValues[0], orientation(service));

		// UPDATE_CONFIG is sent before SCREEN_ON; once the screen is on, com.b's favorite 3 is
		// applied.
		broadcast(SELF + ".UPDATE_CONFIG");
		broadcast("android.intent.action.SCREEN_ON");
		await(service, service.rotationValues[3]);
	}

	@Test
	public void restartAfterBoot() {
		// Each row is need_restart and auto_restart; only {true, true} should start RService on
		// BOOT_COMPLETED, while {true, false} and {false, true} start nothing.
		for (boolean[] prefs : new boolean[][] {{true, true}, {true, false}, {false, true}}) {
			PreferenceManager.getDefaultSharedPreferences(app).edit()
					.putBoolean("need_restart", prefs[0]).putBoolean("auto_restart", prefs[1]).commit();
			broadcast(Intent.ACTION_BOOT_COMPLETED);
			// Null when nothing was started; the call also consumes the entry, so each round sees
			// only its own start.
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals(prefs[0] && prefs[1], started != null && started.getComponent().getClassName().equals(RService.class.getName()));
		}
	}

	@Test
	public void favoritesFileRules() {
		HashMap favorites = new HashMap();
		favorites.put("com.a,com.a.Main", 2);
		favorites.put("com.b,com.b.Main", 5);
		RService.saveFavorites(favorites);
		assertEquals(favorites, RService.loadFavorites());

		// The file holds one "key\rindex" per line. The expectations show that a line with no \r
		// (com.c) is dropped, a line with three fields (com.d\r1\rx) is dropped, and an index that
		// is not a number reads as 0 (com.e).
		gpc.myweb.hinet.net.SmartDialTW.SmartDialTW.fWrite(MyApplication.dataDir + "/favor_list",
				"com.a,com.a.Main\r2\ncom.c\ncom.d\r1\rx\ncom.e,com.e.Main\rnot a number\n", 0);
		HashMap read = RService.loadFavorites();
		assertEquals(2, read.size());
		assertEquals(2, read.get("com.a,com.a.Main"));
		assertEquals(0, read.get("com.e,com.e.Main"));
	}
}
