package com.lorribex.jrwassouf;

import android.app.Activity;

/**
 * Stand-in for the outside service's screen-start hook that every screen calls at the end of
 * onCreate, right after handing its layout to the analytics and ad service; what it adds to a
 * screen is not part of this project. The call does nothing.
 */
final class ActivityChrome
{
    static void apply(Activity activity) {}
}
