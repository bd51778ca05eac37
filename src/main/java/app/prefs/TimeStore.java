package app.prefs;

import app.list.AppSettings;

/**
 * When this install first ran and when it was last updated (AppSettings first_install_time and
 * app_update_time, 0 until set).
 */
public class TimeStore {
	public static void onFirstLaunch() {
		// Overwrites any earlier value, so this belongs only on the real first launch.
		AppSettings.getInstance().putLong2("first_install_time", System.currentTimeMillis());
	}

	public static void onAppUpdated() {
		AppSettings.getInstance().putLong2("app_update_time", System.currentTimeMillis());
	}

	public static long getInstallTime() {
		return AppSettings.getInstance().getLong("first_install_time");
	}

	public static long getUpgradeTime() {
		// Reads 0 until onAppUpdated has run.
		return AppSettings.getInstance().getLong("app_update_time");
	}
}
