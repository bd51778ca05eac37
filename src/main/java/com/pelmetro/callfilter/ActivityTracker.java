package com.pelmetro.callfilter;

import android.app.Activity;

import app.analytics.Analytics;
import app.analytics.Analytics2;

/**
 * Start and stop of a tracked screen: a start opens the Flurry session and logs the screen view
 * under the activity's class, a stop closes the session again (Flurry counts the open ones).
 */
public class ActivityTracker {

    /**
     * Must be paired with activityStopped, or a Flurry session stays open.
     */
    public static void activityStarted(Activity activity) {
        Analytics2.startFlurrySession();
        Analytics.logScreenView(activity, activity.getClass());
    }

    /**
     * Ends one session per stop; no screen view is logged.
     */
    public static void activityStopped(Activity activity) {
        Analytics2.endFlurrySession();
    }
}
