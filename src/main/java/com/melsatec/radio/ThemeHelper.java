package com.melsatec.radio;

import android.content.Context;

import com.actionbarsherlock.app.ActionBar;

/**
 * Resolves a theme name to the action bar's display options; the "classic" theme, and any other,
 * shows the home icon and the screen's title.
 */
final class ThemeHelper {

	int resolveTheme(Context context, String name) {
		// Both arguments are ignored; every name gets the home icon and the title.
		return ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE;
	}
}
