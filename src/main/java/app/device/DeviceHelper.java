package app.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmetro.callfilter.MyApplication;

/**
 * Values that belong to this device (such as its advertising id). Private values are kept in a
 * file of their own, apart from the shared ones, and neither is backed up.
 */
public class DeviceHelper {
    private static DeviceHelper instance = null;

    private final SharedPreferences sharedPrefs;
    private final SharedPreferences privatePrefs;

    private DeviceHelper(Context context) {
        sharedPrefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        // Two files keep private values apart from shared ones; isPrivate picks the file.
        privatePrefs = context.getSharedPreferences("device_info_private", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads cannot create two instances; the application context keeps it
     * from holding an activity.
     */
    public static synchronized DeviceHelper getInstance() {
        if (instance == null) {
            instance = new DeviceHelper(MyApplication.getAppContext());
        }
        return instance;
    }

    public String getString(String key, String defValue, boolean isPrivate) {
        return (isPrivate ? privatePrefs : sharedPrefs).getString(key, defValue);
    }

    /**
     * apply writes in the background, but a read right after still sees the new value.
     */
    public void putString(String key, String value, boolean isPrivate) {
        (isPrivate ? privatePrefs : sharedPrefs).edit().putString(key, value).apply();
    }
}
