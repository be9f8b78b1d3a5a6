package com.melsatec.radio;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * What the screens share: each screen is known by its index among the app's screens, its title
 * is that screen's label (the text shared when nothing plays), and it sets up the action bar and
 * handles the default menu, whose About item opens dialog 0.
 */
final class ShareHelper {

	private ShareHelper() {
	}

	private static ActivityInfo[] screens(Context context) {
		try {
			// A screen's index is its position in this array, so it follows the order the package
			// manager returns.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		} catch (PackageManager.NameNotFoundException e) {
			// With no package info there are no screens: every index is -1 and every title is the
			// app's name.
			return new ActivityInfo[0];
		}
	}

	/** The index of the calling screen among the app's screens. */
	static int getThemeId(Context context) {
		ActivityInfo[] screens = screens(context);
		for (int i = 0; i < screens.length; i++) {
			// Compares the runtime class name, so a subclass not itself declared gets -1.
			if (screens[i].name.equals(context.getClass().getName())) {
				return i;
			}
		}
		return -1;
	}

	/** The label of the screen at the index; the app's name when there is none. */
	static String getThemeName(Context context, int index) {
		ActivityInfo[] screens = screens(context);
		PackageManager manager = context.getPackageManager();
		// -1 or any index out of range falls back to the app's label.
		CharSequence label = index >= 0 && index < screens.length ? screens[index].loadLabel(manager)
				: context.getApplicationInfo().loadLabel(manager);
		return label.toString();
	}

	static void setupActionBar(ActionBar actionBar, boolean homeAsUp, int displayOptions) {
		// homeAsUp adds the up flag; the other options pass through as given.
		actionBar.setDisplayOptions(displayOptions | (homeAsUp ? ActionBar.DISPLAY_HOME_AS_UP : 0));
	}

	/** Shows the screen's title in the action bar. */
	static void applyTheme(Context context, ActionBar actionBar, int index) {
		actionBar.setTitle(getThemeName(context, index));
	}

	/** Shows the title again when the screen comes back; there may be no action bar. */
	static void refreshActionBar(ActionBar actionBar, int index) {
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
		}
	}

	/** Handles the default menu: About opens the about dialog. False for any other item. */
	static boolean handleMenuItem(Activity activity, MenuItem item) {
		if (item.getItemId() == R.id.about) {
			// showDialog(0) relies on the activity's onCreateDialog building dialog 0.
			activity.showDialog(0);
			return true;
		}
		return false;
	}
}
