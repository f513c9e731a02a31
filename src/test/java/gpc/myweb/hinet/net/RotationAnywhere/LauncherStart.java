/*
 * Walks the first launch by hand and prints what it reaches instead of asserting. The launcher
 * intent's MainActivity finishes and names the activity it opens, which is the EULA. The EULA's
 * box is ticked and Accept is pressed. The MainActivity that Accept starts is then built, and
 * every top-level preference is printed with its enabled state, title and summary.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as the launcher does and prints the screens it reaches (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {
	@Test
	public void start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, SettingsTest.launchIntent()).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		// next is used without a null check, so a run in which MainActivity starts nothing stops
		// here with a NullPointerException.
		System.out.println("MainActivity finished: " + main.isFinishing() + ", opens " + next.getComponent().getShortClassName());
		EULA eula = Robolectric.buildActivity(EULA.class, next).setup().get();
		System.out.println("EULA: Accept enabled " + eula.acceptButton.isEnabled() + "; ticking " + eula.checkBox.getText());
		// Ticking the box is what enables Accept, so the two prints around this click show false
		// and then true.
		eula.checkBox.performClick();
		System.out.println("EULA: Accept enabled " + eula.acceptButton.isEnabled() + "; pressing " + eula.acceptButton.getText());
		eula.acceptButton.performClick();
		// Built from the intent that Accept started, so this second MainActivity gets past the
		// EULA gate to the settings list.
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(eula).getNextStartedActivity()).setup().get();
		PreferenceScreen screen = main.getPreferenceScreen();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			Preference p = screen.getPreference(i);
			System.out.println("[" + (p.isEnabled() ? "enabled" : "disabled") + "] " + p.getTitle()
					+ (p.getSummary() == null ? "" : " | " + p.getSummary()));
		}
	}
}
