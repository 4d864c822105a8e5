package com.lorribex.jrwassouf;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the analytics and ad service's screen tracking (each screen reports its life cycle
 * and hands over its content layout), which is not part of this project. Every call does nothing.
 */
final class AnalyticsTracker
{
    static void onCreate(Activity activity, LinearLayout contentLayout) {}

    static void onStart(Activity activity) {}

    static void onRestart() {}

    static void onResume(Activity activity) {}

    static void onPause(Activity activity) {}

    static void onStop(Activity activity) {}

    static void onDestroy(Activity activity) {}

    static void onBackPressed(Activity activity) {}
}
