/*
 * Builds a Bundle of parameters for each event and hands it, with the event name, to the
 * FirebaseAnalytics instance from Analytics.getAnalytics. The generic category/action/value
 * methods all go through logEventWithExtra. The track methods use the application context, so
 * callers need no Context. getEventName keeps the one piece of shared state, the name of the last
 * screen. trackUserStatus sets user properties instead of logging an event.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelmetro.callfilter.MyApplication;

import app.billing.ConnectivityUtils;
import app.compat.PermissionHelper;

/**
 * Category/action/value events and the app's usage tracking (tabs, tutorials, pushes, active
 * reports), sent to Firebase Analytics.
 */
public class Analytics3 {
    /**
     * The screen logged last; the next screen reports it as its source.
     */
    private static String lastScreen = null;

    /**
     * Same as logEventWithExtra with no label, so the bundle holds only category and value.
     */
    public static void logEvent(Context context, String category, String action, double value) {
        logEventWithExtra(context, category, action, value, null);
    }

    /**
     * The action becomes the Firebase event name, and category, value and the optional extra
     * become its parameters; logEventDefault(ctx, "x", "open") logs event "open" with category
     * "default", value 1.0 and label "x".
     */
    public static void logEventWithExtra(Context context, String category, String action, double value, String extra) {
        Bundle params = new Bundle();
        params.putString("category", category);
        params.putDouble("value", value);
        // A null extra leaves the label parameter out of the bundle, rather than storing a null
        // string.
        if (extra != null) {
            params.putString("label", extra);
        }
        Analytics.getAnalytics(context).logEvent(action, params);
    }

    public static void logEventDefault(Context context, String label, String action) {
        logEventWithExtra(context, "default", action, 1.0, label);
    }

    /**
     * Logs an event with a single int parameter; the tab, push and sync trackers below share it.
     */
    private static void track(String action, String key, int value) {
        Bundle params = new Bundle();
        params.putInt(key, value);
        Analytics.getAnalytics(MyApplication.getAppContext()).logEvent(action, params);
    }

    /**
     * @return the screen shown before this one, or null for the first
     */
    public static synchronized String getEventName(Context context, Class<?> screenClass) {
        // Read and replace happen under the class lock, so two screens starting at once cannot
        // both get the same previous name. For screens A then B, A's call returns null and B's
        // returns "A". The context is not used.
        String source = lastScreen;
        lastScreen = screenClass.getSimpleName();
        return source;
    }

    /**
     * @param source where the app was active: 1 main screen, 3 call dialog, 4 block dialog,
     *               5 block notification, 6 lock screen
     */
    public static void reportActive(Context context, int source) {
        Bundle params = new Bundle();
        params.putInt("source", source);
        Analytics.getAnalytics(context).logEvent("active", params);
    }

    public static void trackUserStatus(Context context) {
        FirebaseAnalytics analytics = Analytics.getAnalytics(context);
        // User properties are strings, so each flag is stored as "1" or "0". pro_subscriber is 1
        // only when a non-legacy sku was saved, so a legacy-only buyer reports 0 here and 1 for
        // legacy_purchase.
        analytics.setUserProperty("pro_subscriber", ConnectivityUtils.isActive(context) ? "1" : "0");
        analytics.setUserProperty("legacy_purchase", ConnectivityUtils.hasLegacyPurchase(context) ? "1" : "0");
        analytics.setUserProperty("overlay_permission", PermissionHelper.hasOverlayPermission() ? "1" : "0");
    }

    public static void trackUpdateTab(int action) {
        track("update_tab", "action", action);
    }

    public static void trackCallLogTab(int action, int value) {
        Bundle params = new Bundle();
        params.putInt("action", action);
        params.putInt("value", value);
        Analytics.getAnalytics(MyApplication.getAppContext()).logEvent("call_log_tab", params);
    }

    public static void trackDefaultCallerId(int source, int state) {
        Bundle params = new Bundle();
        params.putInt("source", source);
        params.putInt("state", state);
        Analytics.getAnalytics(MyApplication.getAppContext()).logEvent("default_caller_id", params);
    }

    public static void trackDefaultPhone(int source, int state) {
        Bundle params = new Bundle();
        params.putInt("source", source);
        params.putInt("state", state);
        Analytics.getAnalytics(MyApplication.getAppContext()).logEvent("default_phone", params);
    }

    public static void trackDndTab(int action) {
        track("dnd_tab", "action", action);
    }

    /**
     * Receive and click share the event name fcm and differ only in which parameter key carries
     * the 1.
     */
    public static void trackFcmReceive() {
        track("fcm", "receive", 1);
    }

    public static void trackFcmClick() {
        track("fcm", "click", 1);
    }

    /**
     * @param state 0 granted, 1 denied, 2 denied for good, 3 asked
     */
    public static void trackTutorialByName(String name, int state) {
        Bundle params = new Bundle();
        params.putString("name", name);
        params.putInt("state", state);
        Analytics.getAnalytics(MyApplication.getAppContext()).logEvent("tutorial", params);
    }

    public static void trackNumberVerification(int sendStatus, int errorType, int resultStatus) {
        Bundle params = new Bundle();
        params.putInt("send_status", sendStatus);
        params.putInt("error_type", errorType);
        params.putInt("result_status", resultStatus);
        Analytics.getAnalytics(MyApplication.getAppContext()).logEvent("number_verification", params);
    }

    public static void syncCallLog(boolean syncCallLog) {
        // The boolean is sent as 1 or 0 under the key sync.
        track("sync_call_log", "sync", syncCallLog ? 1 : 0);
    }
}
