/*
 * Handles incoming push messages. handlePushMessage logs receipt analytics and shows a
 * notification for NAVIGATION pushes, or for DEFAULT_PHONE_CHECK when CallUtils reports
 * screening-only or dialer-only. It then passes the "custom" string to handlePayload, which
 * dispatches on the first present key among kuma, wc and share. kuma pushes, acted on only in HK,
 * start forced reporting, hotlist bookkeeping or updates, and database version checks; wc pushes
 * run the database check only outside HK. updatePushInfo sends a snapshot of device, region and
 * settings to EventTracker and topic subscriptions, and saves the settings it sent under
 * "pushLast" keys, which isPushSettingChanged compares with the current values.
 */
package app.compat;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.util.LogWriter;

import java.util.Locale;

import app.helpers.DeviceEnvironment;
import app.helpers.ForceReportHelper;
import app.helpers.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.Analytics3;

import app.billing.ConnectivityUtils;

import app.list.AppSettings;

import topic.TopicStore;

import hotlist.HotlistAccess;
import com.pelmetro.callfilter.widget.RemoteConfigManager;

import app.prefs.TimeStore;

import events.EventParams;

import tracking.EventTracker;

/**
 * Handlers for incoming push payloads. Malformed input is printed or dropped and never thrown back
 * to the caller, except for the unchecked exceptions that handlePayload and handleWcWelmeRa do not
 * catch.
 */
public class PushReceiver {

    /**
     * Tag passed to LogWriter and AppLogger for every message from this class.
     */
    public static final String TAG = "k0";

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * The payload must be JSON text, and anything else is dropped silently. isNull is true for
     * both a missing key and a JSON null. Only one branch runs, so a payload holding both kuma and
     * wc is handled as kuma alone.
     */
    public static void handlePayload(Context context, String payload) {
        try {
            JSONObject root = new JSONObject(payload);
            if (!root.isNull("kuma")) {
                handleKumaPush(context, root);
            } else if (!root.isNull("wc")) {
                handleWcWelmeRa(context, root);
            } else if (!root.isNull("share")) {
                handleShareNotification(context, root);
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Runs only when the resolved region is HK; otherwise it logs and drops the payload. Steps run
     * in the order forceReport, hotlist, welmera, and any exception stops the rest. For example, a
     * forceReport without durationInMs skips both the hotlist and welmera steps.
     */
    public static void handleKumaPush(Context context, JSONObject root) {
        // resolveRegion may return the cached session key, so this log shows the same region the
        // check used.
        if (!AppInfo.isHongKongRegion()) {
            LogWriter.getInstance().writeLog(TAG, "[onReceive] key is hk push, but the region is: " + AppInfo.resolveRegion());
            return;
        }
        try {
            JSONObject kuma = root.getJSONObject("kuma");
            boolean hasWelmeRa = !kuma.isNull("welmera");
            boolean hasHotlist = !kuma.isNull("hotlist");
            if (!kuma.isNull("forceReport")) {
                JSONObject forceReport = kuma.getJSONObject("forceReport");
                long duration = forceReport.getLong("durationInMs");
                ForceReportHelper.startForceReport(duration);
            }
            if (hasHotlist) {
                // A hotlist without "ts" counts as version 0.
                long version = 0;
                JSONObject hotlist = kuma.getJSONObject("hotlist");
                if (!hotlist.isNull("ts")) {
                    version = hotlist.getLong("ts");
                }
                long current = AppSettings.getInstance().getLong("hlDbVersion");
                LogWriter.getInstance().writeLog(TAG, "[onReceiver] key is hotlist, receiveVer: " + version + ", currentVer: " + current);
                // Any difference from the stored version triggers the work, not only a newer one;
                // an equal version means nothing is done.
                if (version != current) {
                    // When the app is neither activated nor unlocked, the counts and version are
                    // only recorded and nothing is downloaded. For example, ts 5 against a stored
                    // 3 stores 5, so a repeat push with ts 5 then does nothing. Otherwise the HK
                    // update service is started.
                    if (!DeviceEnvironment.isAppActivated() && !HotlistAccess.isUnlocked()) {
                        // Missing counts are stored as 0.
                        int dbCount = hotlist.isNull("db_count") ? 0 : hotlist.getInt("db_count");
                        int hlReport = hotlist.isNull("hl_report") ? 0 : hotlist.getInt("hl_report");
                        AppSettings.getInstance().putInt2("hlReportCount", hlReport);
                        AppSettings.getInstance().putInt2("hlDbCount", dbCount);
                        AppSettings.getInstance().putLong2("hlDbVersion", version);
                    } else {
                        WelmeRaUpdater.startUpdateIfHk(context);
                    }
                }
            }
            if (hasWelmeRa) {
                LogWriter.getInstance().writeLog(TAG, "[onReceiver] key is hk welmera");
                JSONObject welmera = kuma.getJSONObject("welmera");
                // "v" is required; without it a JSONException reaches the catch and no update
                // starts.
                long ver = welmera.getLong("v");
                WelmeRaUpdater.updateWelmeRaIfNeeded(context, ver, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleWcWelmeRa(Context context, JSONObject root) {
        // This is the inverse of the kuma check: wc database pushes act only outside HK.
        if (AppInfo.isHongKongRegion()) {
            LogWriter.getInstance().writeLog(TAG, "[onReceive] key is wc welmera, but the region is: " + AppInfo.resolveRegion());
            return;
        }
        try {
            JSONObject wc = root.getJSONObject("wc");
            if (!wc.isNull("welmera")) {
                LogWriter.getInstance().writeLog(TAG, "[onReceiver] key is wc welmera");
                JSONObject welmera = wc.getJSONObject("welmera");
                long ver = welmera.getLong("v");
                WelmeRaUpdater.updateWelmeRaIfNeeded(context, ver, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * optString yields an empty string for a missing field, so the helper receives empty strings
     * rather than null.
     */
    public static void showNotification(Context context, JSONObject notificationData, String pushId) {
        if (notificationData == null) {
            return;
        }
        String title = notificationData.optString("title");
        String message = notificationData.optString("message");
        String link = notificationData.optString("link");
        String imageUrl = notificationData.optString("image");
        NotificationHelper.showDeepLinkNotification(context, title, message, link, imageUrl, pushId);
    }

    public static void handlePushMessage(Context context, JSONObject data) {
        try {
            // "id" is required. If it is missing, getString throws and the whole message is
            // dropped, including its notification and custom parts.
            String pushId = data.getString("id");
            Analytics3.logEventDefault(context, pushId, "push_receive");
            Analytics3.trackFcmReceive();
            // The message types lead to no action, but malformed message JSON still throws here
            // and skips the notification and custom handling that follow.
            String message = data.optString("message");
            if (!TextUtils.isEmpty(message)) {
                JSONObject json = new JSONObject(message);
                String type = json.optString("type");
                if (!"OFF".equals(type)) {
                    if ("NEWSFEED".equals(type)) {
                        // no-op
                    } else if ("DIALOG".equals(type)) {
                        // no-op
                    } else if ("EMBEDDED".equals(type)) {
                        // no-op
                    }
                }
            }
            String notification = data.optString("notification");
            if (!TextUtils.isEmpty(notification)) {
                // Malformed notification JSON likewise stops the custom step.
                JSONObject json = new JSONObject(notification);
                String type = json.optString("type");
                if (!"OFF".equals(type)) {
                    if ("NAVIGATION".equals(type)) {
                        showNotification(context, json, pushId);
                    } else if ("LOCKER".equals(type)) {
                        // no-op
                    } else if ("DEFAULT_PHONE_CHECK".equals(type)) {
                        AppLogger.logInfo(TAG, "pushInfo: DEFAULT_PHONE_CHECK");
                        // DEFAULT_PHONE_CHECK shows the notification only when the app acts as
                        // only the call screener or only the dialer.
                        if (CallUtils.isCallScreeningOnly() || CallUtils.isDialerOnly()) {
                            showNotification(context, json, pushId);
                        }
                    }
                }
            }
            String custom = data.optString("custom");
            if (!TextUtils.isEmpty(custom)) {
                // The custom string goes through handlePayload, which catches its own
                // JSONException, so a bad custom payload does not reach this catch.
                handlePayload(context, custom);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a notification with no link, whose extras set intent_show_system_share_ui and carry
     * the share title and message. A missing "share" object throws and is caught below.
     */
    public static void handleShareNotification(Context context, JSONObject root) {
        try {
            JSONObject share = root.getJSONObject("share");
            String title = share.optString("title");
            String message = share.optString("message");
            String shareTitle = share.optString("share_title");
            String shareMessage = share.optString("share_message");

            Bundle extras = new Bundle();
            extras.putBoolean("intent_show_system_share_ui", true);
            extras.putString("extra_share_title", shareTitle);
            extras.putString("extra_share_message", shareMessage);
            NotificationHelper.showNotification(context, title, message, null, extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isPushSettingChanged() {
        AppSettings settings = AppSettings.getInstance();
        // Compares three current settings with the values updatePushInfo last saved. The region
        // side uses getRegion, the same un-narrowed code that was stored. For example, changing
        // autoUpdatePeriod from 1 to 0 makes this true.
        return settings.getInt("autoUpdatePeriod") != settings.getInt("pushLastAutoUpdatePeriod") ||
                settings.getBool("enableRealTimeProtect") != settings.getBool("pushLastRealTimeProtect") ||
                !settings.getString("pushLastDbRegion").equalsIgnoreCase(AppInfo.getRegion());
    }

    /**
     * The boolean chooses between subscribing to and unsubscribing from the topic.
     */
    public static void sendUserProperty(String name, String value, boolean subscribe) {
        if (subscribe) {
            TopicStore.subscribe(name, value);
        } else {
            TopicStore.unsubscribe(name, value);
        }
    }

    public static void scheduleDelayedUpdate(Context context) {
        // Removing the pending message 1000 before posting it again means repeated calls collapse
        // into one message, 5 seconds after the last call.
        MyApplication.getMainHandler().removeMessages(1000);
        MyApplication.getMainHandler().sendEmptyMessageDelayed(1000, 5000L);
    }

    public static void updatePushInfo(Context context) {
        try {
            // This raw code feeds the stored region and topic_region, while the "region" parameter
            // uses the narrowed resolveRegion. A US SIM therefore gives topic_region "US" but
            // region "HK".
            String region = AppInfo.getRegion();
            EventParams params = new EventParams();
            params.putNumber("app_version", AppUtils.getVersionCode(context));
            params.putNumber("os_version", Build.VERSION.SDK_INT);
            params.putString("language", Locale.getDefault().getLanguage());
            params.putString("region", AppInfo.resolveRegion());
            params.putString("model", getModel());
            params.putString("manufacturer", getManufacturer());
            params.putTime("app_install_time", TimeStore.getInstallTime());
            // The upgrade time is sent only when AppUtils reports a stored time.
            if (AppUtils.hasStoredTime()) {
                params.putTime("app_upgrade_time", TimeStore.getUpgradeTime());
            }
            int period = AppSettings.getInstance().getInt("autoUpdatePeriod");
            // Booleans are sent as the numbers 1.0 or 0.0. A period of 0 means automatic updates
            // are off, as in shouldUpdateWelmeRa.
            params.putNumber("autoDbUpdate", period != 0 ? 1.0 : 0.0);
            boolean realtime = AppSettings.getInstance().getBool("enableRealTimeProtect");
            params.putNumber("autoHotlistUpdate", realtime ? 1.0 : 0.0);
            params.putNumber("purchaseLegacy", ConnectivityUtils.hasLegacyPurchase(context) ? 1.0 : 0.0);
            // The pushLast values are written before the topic and tracker calls, so an exception
            // after this point still leaves them updated.
            AppSettings.getInstance().putInt2("pushLastAutoUpdatePeriod", period);
            AppSettings.getInstance().putBoolean2("pushLastRealTimeProtect", realtime);
            AppSettings.getInstance().putString2("pushLastDbRegion", region);
            sendUserProperty("topic_region", region, true);
            sendUserProperty("topic_version", String.valueOf(AppUtils.getVersionCode(context)), true);
            sendUserProperty("autoDbUpdate", "autoDbUpdate", period != 0);
            sendUserProperty("autoHotlistUpdate", "autoHotlistUpdate", realtime);
            // The database region follows the narrowed region: jp, gb, or hk for anything else.
            if (AppInfo.isJapanRegion()) {
                params.putString("dbRegion", "jp");
            } else if (AppInfo.isUkRegion()) {
                params.putString("dbRegion", "gb");
            } else {
                params.putString("dbRegion", "hk");
            }
            params.putNumber("subscribePro", ConnectivityUtils.isProSubscriber(context) ? 1.0 : 0.0);
            JSONObject event = RemoteConfigManager.getInstance().getJson("hleventActiveInfo");
            // A missing config object or an "activated" value that is absent or false sends 0.
            if (event != null && event.optBoolean("activated", false)) {
                params.putNumber("activeEvent", 1.0);
            } else {
                params.putNumber("activeEvent", 0.0);
            }
            params.putNumber("testing", 0.0);
            // Sends an empty string when no "gaid" is stored.
            params.putString("AdvertisingId", PrefsUtils.getString("gaid", ""));
            EventTracker.updateUserInfo(params);
        } catch (Exception e) {
            // Any exception ends the method here, so EventTracker gets no update for this call.
            LogWriter.getInstance().writeLog(TAG, "Error update push info: " + e.toString());
            e.printStackTrace();
        }
    }
}
