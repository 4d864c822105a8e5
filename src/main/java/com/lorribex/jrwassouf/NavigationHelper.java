package com.lorribex.jrwassouf;

import android.app.Activity;
import android.content.pm.PackageManager;

/** Reads an activity's parent from the manifest. */
final class NavigationHelper {

	/** The parentActivityName the manifest gives the activity, or null when it gives none. */
	static String getParentActivityName(Activity activity) {
		try {
			return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).parentActivityName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
