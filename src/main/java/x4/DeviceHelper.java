/*
 * Wraps the application's private "device_helper" SharedPreferences in a string getter and setter.
 * Each getPreferences call builds a new wrapper over the same underlying store.
 */
package x4;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmetro.callfilter.MyApplication;

/**
 * Device-level preferences (push topics, last push id, push token).
 */
public class DeviceHelper {

    public static Preferences getPreferences() {
        return new Preferences(MyApplication.getAppContext().getSharedPreferences("device_helper", Context.MODE_PRIVATE));
    }

    public static class Preferences {
        private final SharedPreferences prefs;

        Preferences(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public String getString(String key, String defValue) {
            return prefs.getString(key, defValue);
        }

        public void setString(String key, String value) {
            // apply commits to memory at once and writes to disk in the background, so a read
            // right after sees the value even before the write has finished.
            prefs.edit().putString(key, value).apply();
        }
    }
}
