/*
 * Keeps a floating overlay window that holds a rotation control panel and forces a screen
 * orientation picked by index into rotationValues. onCreate loads preferences and saved favorites
 * and goes foreground with a notification. It then registers one receiver for screen on/off and
 * two custom actions, adds a tiny overlay to the WindowManager and starts a 10 ms timer task.
 * setPanelVisible grows the overlay into the 280x128 dp panel or shrinks it to 1x1, and
 * applyRotation writes the chosen orientation into the overlay's params. onDestroy undoes the
 * receiver, overlay, foreground state and timer.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.MyRelativeLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.KeyDispatchListener;

import gpc.myweb.hinet.net.SmartDialTW.SmartDialTW;
import gpc.myweb.hinet.net.TaskManager.API_LV16;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

public class RService extends Service {
	Handler handler = new UpdateHandler(this);
	/**
	 * The same id is used to start foreground, to notify and to cancel, so these calls must agree.
	 */
	private final int notificationId = 2465;
	private NotificationManager notificationManager;
	WindowManager windowManager;
	/**
	 * Found by reflection in onCreate. A null method means the lookup failed, and invokeSafely
	 * then skips the call.
	 */
	private Method setForegroundMethod = null;
	private Method startForegroundMethod = null;
	private Method stopForegroundMethod = null;
	/**
	 * Parameter lists for startForeground(int, Notification), stopForeground(boolean) and
	 * setForeground(boolean), used by getMethod.
	 */
	private final static Class<?>[] setForegroundSignature = { boolean.class };
	private final static Class<?>[] startForegroundSignature = { int.class, Notification.class };
	private final static Class<?>[] stopForegroundSignature = { boolean.class };
	/**
	 * Argument arrays reused for every reflective call and filled just before each invoke.
	 */
	private Object[] setForegroundArgs = new Object[1];
	private Object[] startForegroundArgs = new Object[2];
	private Object[] stopForegroundArgs = new Object[1];
	private Notification notification = null;
	PackageManager packageManager;
	Context context = this;
	WindowManager.LayoutParams layoutParams;
	MyRelativeLayout rootLayout;
	RelativeLayout bigPanel;
	ImageButton iconButton;
	ImageButton settingsButton;
	ImageButton rotateButton1;
	ImageButton rotateButton2;
	ImageButton rotateButton3;
	ImageButton defaultValueButton;
	TextView labelView;
	/**
	 * String keys to Integer values, replaced in onCreate by the contents of favor_list.
	 */
	HashMap favorites = new HashMap();
	int defaultAction = 0;
	boolean applyToAll;
	/**
	 * Placeholder values until updateDisplayMetrics runs in onCreate.
	 */
	float density = 1;
	private int screenWidth = 320;
    private int screenHeight = 240;
	/**
	 * Static, so it reflects the most recent onCreate or onDestroy of any instance rather than one
	 * object.
	 */
	public static boolean running = false;

	final void loadPreferences() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// default_action is stored as a string. A value that is not a decimal integer makes
		// Integer.valueOf throw NumberFormatException out of this method.
		defaultAction = Integer.valueOf(settings.getString("default_action", "0"));
		applyToAll = settings.getBoolean("apply_to_all", true);
		// now_rotation restores the rotation index, which onCreate writes back right after
		// loading.
		currentRotation = settings.getInt("now_rotation", 0);
	}

	/**
	 * Runs in onCreate and on every configuration change, so width and height follow the current
	 * rotation in pixels.
	 */
	private void updateDisplayMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
	}
	
	/**
	 * One instance is set on all six buttons in onCreate.
	 */
	private View.OnClickListener clickListener = new ToggleClickListener(this);
	
	/**
	 * Set on four buttons only; iconButton and defaultValueButton get no long-click handling.
	 */
	private View.OnLongClickListener longClickListener = new StopLongClickListener(this);
	
	/**
	 * Changed only by setPanelVisible.
	 */
	boolean panelVisible = false;
	
	/**
	 * Maps currentRotation through rotationValues and pushes the result to the overlay window, so
	 * the system applies that orientation. For example, index 2 gives
	 * SCREEN_ORIENTATION_LANDSCAPE. It does nothing before onCreate creates layoutParams, and an
	 * index outside 0..5 throws ArrayIndexOutOfBoundsException.
	 */
	static void applyRotation(RService service) {
		if (service.layoutParams != null) {
			service.layoutParams.screenOrientation = service.rotationValues[service.currentRotation];
			service.windowManager.updateViewLayout(service.rootLayout, service.layoutParams);
		}
	}
	
	/**
	 * Showing fills the label and icon from foregroundComponent, makes the window focusable, sizes
	 * it in dp and marks the current rotation's button. Hiding returns the window to an
	 * unfocusable 1x1 size. Either way, updateViewLayout applies the new params.
	 * foregroundComponent must be non-null when showing, since getPackageName is called on it
	 * outside the catch.
	 */
	static void setPanelVisible(RService service, boolean visible) {
		if (service.layoutParams != null) {
			service.panelVisible = visible;
			if (visible) {
				try {
					ComponentName component = service.foregroundComponent;
					// The package name goes in first so the label still shows something when the
					// app label is empty or the lookup fails.
					service.labelView.setText(component.getPackageName());
					String label = (String) service.packageManager.getApplicationLabel(service.packageManager.getApplicationInfo(component.getPackageName(), 0));
					service.iconButton.setImageDrawable(service.packageManager.getApplicationIcon(component.getPackageName()));
					if (label != null && label.length() > 0) {
						service.labelView.setText(label);
					}
				} catch (PackageManager.NameNotFoundException e) {}
				// Clearing FLAG_NOT_FOCUSABLE lets the panel receive key events.
				service.layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				// Example: at density 2.0 the panel is 560x256 pixels.
				service.layoutParams.height = (int) (128.0F * service.density);
				service.layoutParams.width = (int) (280.0F * service.density);
				service.bigPanel.setVisibility(View.VISIBLE);
				// highlight the button of the current rotation
				if (service.currentRotation == 0) {
					// Rotation 0, which follows the app behind, shows all three buttons plain.
					service.rotateButton1.setImageResource(R.drawable.rotate1);
					service.rotateButton2.setImageResource(R.drawable.rotate2);
					service.rotateButton3.setImageResource(R.drawable.rotate3);
				} else if (service.currentRotation == 1) {
					service.rotateButton1.setImageResource(R.drawable.rotate1b);
					service.rotateButton2.setImageResource(R.drawable.rotate2);
					service.rotateButton3.setImageResource(R.drawable.rotate3);
				} else if (service.currentRotation == 2) {
					service.rotateButton1.setImageResource(R.drawable.rotate1);
					service.rotateButton2.setImageResource(R.drawable.rotate2b);
					service.rotateButton3.setImageResource(R.drawable.rotate3);
				} else if (service.currentRotation == 3) {
					service.rotateButton1.setImageResource(R.drawable.rotate1);
					service.rotateButton2.setImageResource(R.drawable.rotate2);
					service.rotateButton3.setImageResource(R.drawable.rotate3b);
				} else if (service.currentRotation == 4) {
					service.rotateButton1.setImageResource(R.drawable.rotate1);
					service.rotateButton2.setImageResource(R.drawable.rotate4b);
					service.rotateButton3.setImageResource(R.drawable.rotate3);
				} else if (service.currentRotation == 5) {
					service.rotateButton1.setImageResource(R.drawable.rotate1);
					service.rotateButton2.setImageResource(R.drawable.rotate2);
					service.rotateButton3.setImageResource(R.drawable.rotate5b);
				}
			} else {
				// The window stays added at 1x1 with its orientation intact rather than being
				// removed, and it stops taking focus.
				service.layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				service.layoutParams.height = 1;
				service.layoutParams.width = 1;
				service.bigPanel.setVisibility(View.GONE);
			}
			service.windowManager.updateViewLayout(service.rootLayout, service.layoutParams);
		}
	}

	private Timer timer = null;
	
	/**
	 * stopTimer cancels any previous timer first, so repeated calls never stack timers. The daemon
	 * Timer runs TopActivityTask at once and then every 10 ms.
	 */
	final void startTimer() {
		stopTimer();
		timer = new Timer(true);
		timer.schedule(new TopActivityTask(this), 0, 10);
	}

	/**
	 * Does nothing when no timer exists. The field is cleared so startTimer can create a fresh
	 * Timer.
	 */
	final void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		packageManager = context.getPackageManager();
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// windowManager must be fetched first, since updateDisplayMetrics reads the display
		// through it.
		updateDisplayMetrics();
		loadPreferences();
		favorites = loadFavorites();

		// getMethod finds the public startForeground and stopForeground inherited from Service. If
		// either lookup fails, both stay null and setForeground is looked up instead.
		try {
			startForegroundMethod = getClass().getMethod("startForeground", startForegroundSignature);
			stopForegroundMethod = getClass().getMethod("stopForeground", stopForegroundSignature);
		} catch (Exception e) {
			startForegroundMethod = null;
			stopForegroundMethod = null;
			try {
				setForegroundMethod = getClass().getMethod("setForeground", setForegroundSignature);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		notification = buildNotification();
		// On the startForeground path, a null notification from a failed buildNotification skips
		// going foreground. The setForeground path runs without that check.
		if (startForegroundMethod != null) {
			startForegroundArgs[0] = Integer.valueOf(notificationId);
	        startForegroundArgs[1] = notification;
	        if (notification != null) {
	        	invokeSafely(startForegroundMethod, startForegroundArgs);
	        }
	    } else {
	        setForegroundArgs[0] = Boolean.TRUE;
	        invokeSafely(setForegroundMethod, setForegroundArgs);
	        // Posts the notification itself under the same id, so onDestroy can cancel it.
	        notificationManager.notify(notificationId, notification);
		}

		// One receiver is registered once per action. The single unregisterReceiver in onDestroy
		// removes all of these registrations.
		registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
		registerReceiver(screenReceiver, new IntentFilter("gpc.myweb.hinet.net.RotationAnywhere.Show"));
		registerReceiver(screenReceiver, new IntentFilter("gpc.myweb.hinet.net.RotationAnywhere.UPDATE_CONFIG"));
	
		layoutParams = new WindowManager.LayoutParams();
		// NOT_TOUCH_MODAL passes touches outside the window to apps beneath it, while
		// WATCH_OUTSIDE_TOUCH still reports them to this window as ACTION_OUTSIDE.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.format = PixelFormat.TRANSPARENT;
		// This system window type requires the SYSTEM_ALERT_WINDOW permission; without it, addView
		// throws.
		layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		layoutParams.windowAnimations = android.R.style.Animation_Translucent;
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.x = 0;
		layoutParams.y = 0;
		// Starts at 0x0 with BEHIND, so no orientation is forced until applyRotation or
		// setPanelVisible update the params.
		layoutParams.height = 0;
		layoutParams.width = 0;
		layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
		
		// The layout's root view must be a MyRelativeLayout or this cast throws.
		rootLayout = (MyRelativeLayout) LayoutInflater.from(context).inflate(R.layout.dummy, null);
		bigPanel = (RelativeLayout) rootLayout.findViewById(R.id.big_panel);
		labelView = (TextView) rootLayout.findViewById(R.id.textView1);
		iconButton = (ImageButton) rootLayout.findViewById(R.id.imageButton0);
		settingsButton = (ImageButton) rootLayout.findViewById(R.id.imageButton1);
		rotateButton1 = (ImageButton) rootLayout.findViewById(R.id.imageButton2);
		rotateButton2 = (ImageButton) rootLayout.findViewById(R.id.imageButton3);
		rotateButton3 = (ImageButton) rootLayout.findViewById(R.id.imageButton4);
		defaultValueButton = (ImageButton) rootLayout.findViewById(R.id.imageButton9);
		// Hidden at start to match panelVisible being false.
		bigPanel.setVisibility(View.GONE);
		
		rootLayout.setOnTouchListener(touchListener);
		rootLayout.setListener(keyListener);
		iconButton.setOnClickListener(clickListener);
		settingsButton.setOnClickListener(clickListener);
		rotateButton1.setOnClickListener(clickListener);
		rotateButton2.setOnClickListener(clickListener);
		rotateButton3.setOnClickListener(clickListener);
		defaultValueButton.setOnClickListener(clickListener);
		
	    settingsButton.setOnLongClickListener(longClickListener);
	    rotateButton1.setOnLongClickListener(longClickListener);
	    rotateButton2.setOnLongClickListener(longClickListener);
	    rotateButton3.setOnLongClickListener(longClickListener);
	    
		// Added only after every layout parameter and listener is set. Later changes go through
		// updateViewLayout on this same view.
		windowManager.addView(rootLayout, layoutParams);
		
		running = true;
		startTimer();
		
		// need_restart true lets TaskReceiver start the service again. onDestroy sets it false so
		// that a deliberate stop stays stopped.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putBoolean("need_restart", true);
		editor.putInt("now_rotation", currentRotation);
        editor.commit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Teardown mirrors onCreate: receiver, overlay window, foreground state, then timer.
		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
		}
		if (rootLayout != null) {
			windowManager.removeView(rootLayout);
		}
		// stopForeground(true) also removes the notification. The older path cancels it explicitly
		// and then clears the foreground flag.
		if (stopForegroundMethod != null) {
			stopForegroundArgs[0] = Boolean.TRUE;
			invokeSafely(stopForegroundMethod, stopForegroundArgs);
		} else {
			notificationManager.cancel(notificationId);
			setForegroundArgs[0] = Boolean.FALSE;
			invokeSafely(setForegroundMethod, setForegroundArgs);
		}
		stopTimer();
		running = false;
		
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("need_restart", false);
        editor.commit();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A rotation swaps width and height, so the stored sizes are refreshed.
		updateDisplayMetrics();
	}

	/**
	 * Started-only service: binding returns null, so clients cannot bind.
	 */
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Index 0..5 into rotationValues. It is loaded from and saved to now_rotation.
	 */
	int currentRotation = 0;
	// screen orientation values, indexed by currentRotation
	int[] rotationValues = { ActivityInfo.SCREEN_ORIENTATION_BEHIND, ActivityInfo.SCREEN_ORIENTATION_SENSOR,
			ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
			ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT };
	private BroadcastReceiver screenReceiver = new ScreenReceiver(this);
	
	private View.OnTouchListener touchListener = new TouchDismissListener(this);

    private KeyDispatchListener keyListener = new HideCallback(this);
	
    /**
     * Exceptions from invoke, including ones thrown inside the called method, are printed and not
     * rethrown.
     */
    private void invokeSafely(Method method, Object[] args) {
	    if (method != null) {
	        try {
            	method.invoke(this, args);
            } catch (Exception e) {
                e.printStackTrace();
	        }
		}
	}
    
    ActivityManager activityManager;
    
    ComponentName foregroundComponent = null;
	
	/**
	 * Returns null if any step throws, which onCreate checks before startForeground. Tapping the
	 * notification sends the Show broadcast that screenReceiver listens for, and ONGOING with
	 * NO_CLEAR keep it from being cleared.
	 */
	private Notification buildNotification() {
		Notification notification = null;
		try {
			CharSequence contentText = context.getString(R.string.click2launch);
			Intent intent = new Intent("gpc.myweb.hinet.net.RotationAnywhere.Show");
			PendingIntent launchIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
			notification = new Notification(R.drawable.ic_menu_rotate, null, System.currentTimeMillis());
			notification.setLatestEventInfo(context, context.getString(R.string.app_name), contentText, launchIntent);
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;
			// API 16 and up hide the icon through API_LV16. Older versions get an extreme when
			// value, chosen by SDK level, and the hide drawable as icon.
			if (MyApplication.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				API_LV16 api = new API_LV16();
				api.hide_icon(notification);
			} else {
				notification.when = MyApplication.sdkVersion >= Build.VERSION_CODES.GINGERBREAD ? -9223372036854775807L : Long.MAX_VALUE;
				notification.icon = R.drawable.hide;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notification;
	}
	
	/**
	 * Reads favor_list from the data directory as lines of key, carriage return, value. Lines
	 * without exactly two fields are skipped, an unparsable value becomes 0, and a later duplicate
	 * key overwrites an earlier one. Any read failure returns an empty map. Example:
	 * "a\r3\nb\rx\n" gives a=3 and b=0.
	 */
	public static HashMap loadFavorites() {
		HashMap list = new HashMap();
		System.gc();
		try {
			String content = SmartDialTW.fRead(MyApplication.dataDir + "/" + "favor_list");
			String[] lines = content.split("\n");
			if (lines != null && lines.length > 0) {
				for (String l : lines) {
					String[] fields = l.split("\r");
					if (fields != null && fields.length == 2) {
						Integer intVal = 0;
						try {
							intVal = Integer.valueOf(fields[1]);
						} catch (Exception ee) {}
						list.put(fields[0], intVal);
					}
				}
			}
		} catch (Exception e) {}
		return list;
	}
	
	/**
	 * Writes the format loadFavorites reads, in HashMap iteration order. A non-String key or
	 * non-Integer value makes the cast throw; this is caught and printed and the file is not
	 * written. A key containing \r or \n will not read back as one entry.
	 */
	public static void saveFavorites(HashMap list) {
		try {
			String content = "";
			Iterator iter = list.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				Integer value = (Integer) list.get(key);
				// Example: a=3 appends "a\r3\n". A null value writes "null", which loads back as
				// 0.
				content = content + key + "\r" + value + "\n";
			}
			SmartDialTW.fWrite(MyApplication.dataDir + "/" + "favor_list", content, 0L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
