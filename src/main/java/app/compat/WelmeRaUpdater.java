/*
 * Decides when to refresh the spam database and starts UpdateService with the update_database
 * action and an extra_update_type from 1 to 4. Types 2 and 4 are sent only in the HK region.
 * shouldUpdateWelmeRa applies the autoUpdatePeriod setting against the last update time in
 * autoUpdateTs. updateWelmeRaIfNeeded compares a pushed version with the stored welmeRaVersion, or
 * with one derived from the "date" setting, before consulting that schedule.
 */
package app.compat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelmetro.callfilter.service.BaseForegroundService;
import com.pelmetro.callfilter.service.UpdateService;
import com.pelmetro.callfilter.util.LogWriter;
import com.pelmetro.callfilter.util.NetworkUtils;

import app.analytics.Analytics2;
import app.list.AppSettings;

public class WelmeRaUpdater {

    public static final String TAG = "q0";

    /**
     * Period 0 turns updates off, 1 allows one update per day, 2 always allows one, 3 allows one
     * per week, and any other value always allows one.
     */
    public static boolean shouldUpdateWelmeRa() {
        int updatePeriod = AppSettings.getInstance().getInt("autoUpdatePeriod");
        switch (updatePeriod) {
            case 0:
                LogWriter.getInstance().writeLog(TAG, "[updateWelmeRaIfNeed]spam db update is disable");
                return false;
            case 1:
                long todayStart = ClockUtils.getTodayStartMillis();
                long lastUpdate = AppSettings.getInstance().getLong("autoUpdateTs");
                // The daily check finds an update already done when autoUpdateTs falls between
                // today 00:00:00.000 and 23:59:59.999. An update at 08:00 today gives false; one
                // late yesterday gives true.
                if (lastUpdate >= todayStart && lastUpdate <= todayStart + 86399999) {
                    LogWriter.getInstance().writeLog(TAG, "[updateWelmeRaIfNeed]spam db update is once a day, and has updated");
                    return false;
                }
                return true;
            case 2:
                LogWriter.getInstance().writeLog(TAG, "[updateWelmeRaIfNeed]spam db update is smart mode");
                return true;
            case 3:
                // 2 is Calendar.MONDAY, so this is the start of the latest Monday not after now.
                // The window runs 604800000 ms, which is seven days, to the following Monday
                // inclusive.
                long weekStart = ClockUtils.getWeekdayStartMillis(2);
                long lastUpdateWeek = AppSettings.getInstance().getLong("autoUpdateTs");
                if (lastUpdateWeek >= weekStart && lastUpdateWeek <= weekStart + 604800000) {
                    LogWriter.getInstance().writeLog(TAG, "[updateWelmeRaIfNeed]spam db update is once a week, and has updated");
                    return false;
                }
                return true;
            default:
                return true;
        }
    }

    public static long getDateVersion() {
        String dateStr = AppSettings.getInstance().getString("date");
        if (!TextUtils.isEmpty(dateStr)) {
            // Slashes are removed and "2359" is appended; for example, "1/2" becomes "122359". A
            // result with any non-digit gives 0.
            String digits = dateStr.replace("/", "") + "2359";
            if (TextUtils.isDigitsOnly(digits)) {
                return Long.parseLong(digits);
            }
        }
        return 0L;
    }

    public static void requestManualUpdate(Context context) {
        boolean wifiOnly = AppSettings.getInstance().getBool("updateDbOverWifi");
        Analytics2.logFlurryEvent("50_dbUpdateClick", "itemSel");

        // wifiOnly is passed to the network check. With no usable network nothing starts, although
        // the click has already been logged.
        if (!NetworkUtils.isNetworkAvailable(context, wifiOnly, true)) {
            return;
        }

        // Always starts type 1, with a result toast and no forced check, then also starts type 2
        // when the region is HK.
        startForcedUpdate(context, false);
        startUpdateIfHk(context);
    }

    public static void startUpdateIfHk(Context context) {
        if (AppInfo.isHongKongRegion()) {
            Intent intent = new Intent();
            intent.setClass(context, UpdateService.class);
            intent.setAction("callfilter.action.update_database");
            intent.putExtra("extra_update_type", 2);
            // Outside HK this starts nothing.
            BaseForegroundService.startService(context, intent);
        }
    }

    public static void startHkRefresh(Context context) {
        if (AppInfo.isHongKongRegion()) {
            Intent intent = new Intent();
            intent.setClass(context, UpdateService.class);
            intent.setAction("callfilter.action.update_database");
            intent.putExtra("extra_update_type", 4);
            BaseForegroundService.startService(context, intent);
        }
    }

    public static void startWeeklyUpdate(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, UpdateService.class);
        intent.setAction("callfilter.action.update_database");
        intent.putExtra("extra_update_type", 3);
        BaseForegroundService.startService(context, intent);
    }

    public static void startPushUpdate(Context context, boolean fromPush) {
        Intent intent = new Intent();
        intent.setClass(context, UpdateService.class);
        intent.setAction("callfilter.action.update_database");
        intent.putExtra("extra_update_type", 1);
        intent.putExtra("extra_from_push", fromPush);
        BaseForegroundService.startService(context, intent);
    }

    public static void startUpdateIfNeeded(Context context, boolean fromPush) {
        if (shouldUpdateWelmeRa()) {
            startPushUpdate(context, fromPush);
        }
    }

    public static void startForcedUpdate(Context context, boolean forceCheck) {
        Intent intent = new Intent();
        intent.setClass(context, UpdateService.class);
        intent.setAction("callfilter.action.update_database");
        intent.putExtra("extra_update_type", 1);
        // The toast flag and the force flag are what separate this from startPushUpdate, which
        // sends type 1 with only the push flag.
        intent.putExtra("extra_toast_result", true);
        intent.putExtra("extra_force_update", forceCheck);
        BaseForegroundService.startService(context, intent);
    }

    public static void updateWelmeRaIfNeeded(Context context, long receiveVersion, boolean fromPush) {
        long storedVersion = AppSettings.getInstance().getLong("welmeRaVersion");
        // 0 means no version was recorded, so the version comes from the "date" setting instead,
        // or stays 0 if that is absent.
        if (storedVersion == 0L) {
            storedVersion = getDateVersion();
        }

        LogWriter.getInstance().writeLog(TAG, "[updateWelmeRaIfNeed] version: " + storedVersion + ", receiveVersion: " + receiveVersion);
        // In HK only a strictly larger version passes, while outside HK any version does; either
        // way shouldUpdateWelmeRa still applies. For example, with stored 100 and received 100, HK
        // does nothing, while elsewhere the schedule is checked.
        if (receiveVersion > storedVersion || !AppInfo.isHongKongRegion()) {
            startUpdateIfNeeded(context, fromPush);
        }
    }
}
