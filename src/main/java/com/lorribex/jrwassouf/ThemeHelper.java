package com.lorribex.jrwassouf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * A screen's title in its action bar, and the items of the default options menu. The theme id a
 * screen keeps is the string resource of its title: its label in the manifest, or the app's name.
 */
final class ThemeHelper {

	/** The id each screen's onCreateDialog builds the About dialog for. */
	static final int DIALOG_ABOUT = 0;

	static int getThemeIndex(Context context) {
		try {
			ActivityInfo info = context.getPackageManager().getActivityInfo(new ComponentName(context, context.getClass()), 0);
			if (info.labelRes != 0) {
				return info.labelRes;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// not in the manifest: the app's name
		}
		return R.string.app_name;
	}

	/** The screen's title, as shared in "Listening to …". */
	static String getThemeName(Context context, int themeId) {
		return context.getString(themeId);
	}

	static void setupActionBar(ActionBar bar, boolean useLogo, boolean homeAsUp) {
		bar.setDisplayUseLogoEnabled(useLogo);
		bar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	static void applyTheme(Activity activity, ActionBar bar, int themeId) {
		bar.setTitle(themeId);
	}

	/**
	 * About shows the About dialog and home (up) closes the screen; any other item is left to the
	 * caller (false).
	 */
	static boolean handleMenuItem(Activity activity, MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.about) {
			activity.showDialog(DIALOG_ABOUT);
			return true;
		}
		if (id == android.R.id.home) {
			activity.finish();
			return true;
		}
		return false;
	}
}
