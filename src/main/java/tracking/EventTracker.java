package tracking;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelmetro.callfilter.MyApplication;

import app.analytics.Analytics;
import events.EventParams;

/**
 * Hands the user's description to analytics: each value becomes a user property, and the whole
 * set is logged once as "user_info".
 */
public class EventTracker {
    public static void updateUserInfo(EventParams params) {
        FirebaseAnalytics analytics = Analytics.getAnalytics(MyApplication.getAppContext());
        // Each key becomes its own user property before the single event is logged.
        for (String key : params.values.keySet()) {
            Object value = params.values.get(key);
            // A null value clears that user property instead of storing the text "null".
            analytics.setUserProperty(key, value != null ? String.valueOf(value) : null);
        }
        analytics.logEvent("user_info", params.values);
    }
}
