/*
 * Decides once whether home should act as Up and caches the answer for every later call, which
 * then ignores its arguments.
 */
package com.lorribex.jrwassouf;

import android.app.Activity;

public final class HomeUpHelper {

    public HomeUpHelper() {
        checked = false;
        upEnabled = false;
    }

    public final boolean shouldUseHomeAsUp(Activity activity, String s) {
        boolean enabled = false;
        if (!checked) {
            boolean noneRequested = "none".equals(s);
            enabled = false;
            // The answer is false only when s is "none" and the activity has no parent name.
            // Example: for s null, "none".equals(null) is false, so the result is true.
            if (!noneRequested || NavigationHelper.getParentActivityName(activity) != null)
                enabled = true;
            upEnabled = enabled;
            checked = true;
        }
        return upEnabled;
    }

    private boolean checked;
    private boolean upEnabled;
}
