/*
 * Runs as a Robolectric JUnit test, either in a normal test run or through main. launch resolves
 * the package's launch intent to an Activity class by name, builds it and runs it through setup.
 * It then prints the title and class name and walks the content view depth first. One line is
 * printed per leaf: check state and label for compound buttons, text or else hint for text views,
 * and progress over maximum for seek bars.
 */
package com.quanotix.callannouncer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does, with Robolectric playing the phone, and prints what the
 * first screen shows. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	public static void main(String[] args) {
		// JUnitCore.main runs the test and ends the JVM with status 0 on success and 1 on failure.
		JUnitCore.main(StartApp.class.getName());
	}

	@Test
	public void launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the launcher entry does not name an Activity.
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
		System.out.println("\n" + activity.getTitle() + " (" + screen.getSimpleName() + ")");
		print(activity.findViewById(android.R.id.content));
	}

	private static void print(View view) {
		// Groups print nothing themselves, only their children in order. A leaf that is none of
		// the three kinds below prints nothing.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof CompoundButton) {
			System.out.println("  [" + (((CompoundButton) view).isChecked() ? "x" : " ") + "] "
					+ ((TextView) view).getText());
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint. With no hint either, string concatenation prints
			// "null".
			System.out.println("  " + (text.length() > 0 ? text.getText() : text.getHint()));
		} else if (view instanceof SeekBar) {
			System.out.println("  slider " + ((SeekBar) view).getProgress() + "/" + ((SeekBar) view).getMax());
		}
	}
}
