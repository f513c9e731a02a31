/*
 * Shows the license text from a localized eula.html asset in a WebView, with a checkbox and accept
 * and decline buttons wired to separate listener objects. When the starting intent carries the
 * boolean extra "ignore", the checkbox and decline button are hidden and accept is enabled at
 * once; otherwise accept starts disabled. startMainActivity is the exit path that closes this
 * screen and opens MainActivity.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import gpc.myweb.hinet.net.TaskManager.StartupUtil;

public class EULA extends Activity {
	WebView webView;
	CheckBox checkBox;
	Button acceptButton;
	Button declineButton;
	Context context = this;

	// Closes the EULA screen and opens the main settings screen
	static void startMainActivity(EULA eula) {
		// Finishing first removes this screen from the back stack, so Back from MainActivity does
		// not return here.
		eula.finish();
		Intent intent = new Intent();
		intent.setClass(eula.context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		eula.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so the inflated views use it;
		// Holo is used only above API 10.
		if (MyApplication.sdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1) {
			setTheme(android.R.style.Theme_Holo);
		} else {
			setTheme(android.R.style.Theme_Black);
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eula);
		Intent intent = getIntent();
		String s = "";
		try {
			checkBox = (CheckBox) findViewById(R.id.checkBox1);
			acceptButton = (Button) findViewById(R.id.Button01);
			declineButton = (Button) findViewById(R.id.Button02);
			// A missing intent or missing extra falls through to the default, requiring the
			// checkbox path.
			if (intent != null && intent.getBooleanExtra("ignore", false)) {
				checkBox.setVisibility(View.GONE);
				declineButton.setVisibility(View.GONE);
				acceptButton.setEnabled(true);
			} else {
				acceptButton.setEnabled(false);
			}
			CheckBox.OnCheckedChangeListener checkListener = new EulaCheckListener(this);
			checkBox.setOnCheckedChangeListener(checkListener);
			webView = (WebView) findViewById(R.id.wv1);
			s = StartupUtil.readLocalizedAsset("eula.html", "utf-8", context);
			// A null base URL means the HTML is shown as plain content with no site to resolve
			// relative links against.
			webView.loadDataWithBaseURL(null, s, "text/html", "utf-8", null);
			
			View.OnClickListener acceptListener = new EulaAcceptListener(this);
			acceptButton.setOnClickListener(acceptListener);
			View.OnClickListener declineListener = new EulaUninstallListener(this);
			declineButton.setOnClickListener(declineListener);			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
