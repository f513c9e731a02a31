/*
 * Prepares the process-wide static values other classes read: the app's files directory path in
 * dataDir and the platform API level in sdkVersion, then runs the license check once at startup.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import gpc.myweb.hinet.net.TaskManager.StartupUtil;

import java.io.File;

public class MyApplication extends Application {
	public static int sdkVersion = 0;
	public static String dataDir = "/data/data/gpc.myweb.hinet.net.AudioMaster/files/";
	private static String getFilesDirPath(final Context context) {
		// Keeps the built-in default path if reading the files directory throws.
		String packageDirPath = dataDir;
		try {
			final File filesDir = context.getFilesDir();
			// The path ends with a separator so callers can append a file name such as "inapp"
			// directly.
			packageDirPath = filesDir.getParent() + File.separator + filesDir.getName() + File.separator;
		} catch (Exception e) {
		}
		return packageDirPath;
	}
	
	@Override
	public void onCreate() {
		final Context context = getApplicationContext();
		String s = getFilesDirPath(context);
		dataDir = s;
		// The SDK level is parsed from its string form.
		sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		StartupUtil.checkLicense(context);
		Log.i("gpc", " jni load pass ...");

	    super.onCreate();
	}	
}
