/*
 * Stand-in for the A/B-test and tracking SDK (obfuscated package x4), which no registry serves.
 * There is no SDK server: the install's tracking id (TPID) and the groups of the experiments are
 * drawn and kept on the device.
 */
package x4;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.UUID;

public class GaidProvider {
    private static SharedPreferences prefs = null;
    private static boolean limitAdTracking = false;

    public static void init(Context context, String appId, String region, String project, String secret, GaidCallback callback) {
        prefs = context.getSharedPreferences("ab_sdk", Context.MODE_PRIVATE);
        if (!prefs.contains("tpid")) {
            prefs.edit().putString("tpid", UUID.randomUUID().toString()).apply();
        }
        if (callback != null) {
            callback.onReady();
        }
    }

    public static void setLimitAdTrackingEnabled(boolean enabled) {
        limitAdTracking = enabled;
    }

    /**
     * Empty before init.
     */
    public static String getTpid() {
        return prefs != null ? prefs.getString("tpid", "") : "";
    }

    /**
     * 0 (the control group) for an experiment without an assigned group.
     */
    public static int getGroup(String key) {
        return prefs != null ? prefs.getInt("group_" + key, 0) : 0;
    }

    /**
     * Draws one of the given groups for this install, the same one every time.
     */
    public static int assignGroup(String key, int[] range) {
        if (prefs == null || range == null || range.length == 0) {
            return 0;
        }
        if (!prefs.contains("group_" + key)) {
            int group = range[Math.abs((getTpid() + key).hashCode() % range.length)];
            prefs.edit().putInt("group_" + key, group).apply();
        }
        return getGroup(key);
    }

    /**
     * {"key": {"group": n}, ...} for the given experiments.
     */
    public static JSONObject getGroups(Collection<String> keys) {
        JSONObject result = new JSONObject();
        try {
            for (String key : keys) {
                result.put(key, new JSONObject().put("group", getGroup(key)));
            }
        } catch (JSONException ignored) {
        }
        return result;
    }
}
