/*
 * Resolves integer A/B test groups for feature keys. Each lookup first checks for a local override
 * in the private "ab_pref" preferences, and only falls back to AbConfigClient when the key is
 * absent there. fetchGroup asks the client to assign a group and stores the result as an override,
 * so later getGroup or fetchGroup calls for that key return the stored value until clearAbGroup
 * removes it. refreshAbTests registers the known keys with the client before fetching their
 * groups.
 */
package com.pelmetro.callfilter.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmetro.callfilter.MyApplication;

import app.abtest.AbConfigClient;
import app.analytics.Analytics;
import app.api.ReportCallback;
import app.compat.AppLogger;

import org.json.JSONObject;

public class AppUtil {
    public static int getCallEndExtensionGroup() {
        return getGroup("enable_call_end_extension");
    }

    /**
     * Example: with "upload_calllog" stored as 2 in "ab_pref", this returns 2 whatever group the
     * client holds; once clearAbGroup removes the entry, the client's group is returned.
     */
    public static int getGroup(String key) {
        // override first
        if (AppUtil.getPrefs().contains(key)) {
            return AppUtil.getPrefs().getInt(key, 0);
        }

        return AbConfigClient.getGroup(key);
    }

    public static int fetchGroup(String key, String region, int[] range) {
        // override first
        if (AppUtil.getPrefs().contains(key)) {
            return AppUtil.getPrefs().getInt(key, 0);
        }
        // Persisting the assignment makes it sticky, because the next call takes the override
        // branch above and skips assignGroup.
        int groupId = AbConfigClient.assignGroup(region, key, range);
        overrideAbGroup(key, groupId);
        return groupId;
    }

    public static SharedPreferences getPrefs() {
        return MyApplication.getContext().getSharedPreferences("ab_pref", Context.MODE_PRIVATE);
    }

    public static void refreshAbTests() {
        AbConfigClient.addKey("lockscreen_feature_switch");
        AbConfigClient.addKey("charging_screen_default");
        AbConfigClient.addKey("charge_screen_setting_hint");
        AbConfigClient.addKey("ignore_battery_optimization_tutorial");
        AbConfigClient.addKey("cs_ad_not_expand");
        AbConfigClient.addKey("enable_call_end_extension");
        AbConfigClient.addKey("enable_outgoing_call_end_dialog");
        AbConfigClient.addKey("upload_calllog");
        AbConfigClient.addKey("ced_ad_open");

        AbConfigClient.fetchGroups(new ReportCallback() {
            @Override
            public void onResponse(int i, JSONObject jsonObject) throws Exception {
                // Only a response code of 200 that carries a non-null charging_screen_default
                // entry is read, and its group is recorded as an analytics property such as
                // "cs_default_group:1" for group 1.
                if (i == 200 && !jsonObject.isNull("charging_screen_default")) {
                    JSONObject o = jsonObject.getJSONObject("charging_screen_default");
                    if (o != null) {
                        int group = o.getInt("group");
                        Analytics.setExtraValueProperty(MyApplication.getContext(), "cs_default_group:" + group);
                    }
                }
            }
        });
    }

    public static int getCallEndDialogGroup() {
        return getGroup("enable_outgoing_call_end_dialog");
    }

    public static void overrideAbGroup(String key, int value) {
        AppLogger.logInfo("AbtestManager", "[overrideAbGroup] key : " + key + " value : " + value);
        AppUtil.getPrefs().edit().putInt(key, value).apply();
    }

    /**
     * After removal, getGroup falls back to AbConfigClient for this key.
     */
    public static void clearAbGroup(String key) {
        if (AppUtil.getPrefs().contains(key)) {
            AppUtil.getPrefs().edit().remove(key).apply();
        }
    }

    public static int getUploadCallLogGroup() {
        return getGroup("upload_calllog");
    }

    public static int getBatteryTutorialGroup() {
        return getGroup("ignore_battery_optimization_tutorial");
    }
}
