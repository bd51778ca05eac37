/*
 * Reads and writes typed values in a private SharedPreferences file named PrefStore, through one
 * lazily created instance bound to the application context. A read falls back to the key's entry
 * in the defaults map, and otherwise to 0, 0L, false or the empty string. Writes go through apply,
 * so they take effect in memory at once and reach disk later.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmetro.callfilter.MyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own state (keys "pref..."): user-guide flags, call-log sync marks, last checks and
 * notified versions. Kept apart from the user settings in AppSettings.
 */
public class PrefStore {
	private static PrefStore instance = null;

	private final SharedPreferences prefs;
	/**
	 * Each default's type must match the getter used for its key, or the cast in that getter
	 * throws ClassCastException; an Integer default read through getLong is one such case.
	 */
	private final Map<String, Object> defaults = new HashMap<String, Object>();

	public PrefStore(Context context) {
		prefs = context.getSharedPreferences("PrefStore", Context.MODE_PRIVATE);
		// No group drawn yet; UserGuideOrder draws one when it reads a negative value.
		defaults.put("prefUserGuideOrderGroup", -1);
		defaults.put("prefLastSuggestUpdateVersion", "0");
		defaults.put("prefLastNotifyUpdateVersion", "0");
		defaults.put("prefPendingNotifyAppUpdateVersion", "0");
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two instances over the same file.
	 */
	public static synchronized PrefStore getInstance() {
		if (instance == null) {
			instance = new PrefStore(MyApplication.getAppContext());
		}
		return instance;
	}

	private Object defaultOf(String key, Object fallback) {
		Object value = defaults.get(key);
		return value != null ? value : fallback;
	}

	public int getInt(String key) {
		// Example: with nothing stored, getInt("prefUserGuideOrderGroup") returns -1 and an
		// unknown key returns 0.
		return prefs.getInt(key, (Integer) defaultOf(key, 0));
	}

	public long getLong(String key) {
		return prefs.getLong(key, (Long) defaultOf(key, 0L));
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, (Boolean) defaultOf(key, false));
	}

	public String getString(String key) {
		return prefs.getString(key, (String) defaultOf(key, ""));
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).apply();
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}
}
