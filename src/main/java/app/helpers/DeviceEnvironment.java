/*
 * Answers whether the app may run, each check reading ConnectivityUtils with the application
 * context. isAppPermitted, isAppActivated, isAppReady and isAppEnabled all return the same
 * isActive result. The combined check also passes when the fallback is active or when the system
 * setting "firebase.test.lab" reads "true".
 */
package app.helpers;

import android.provider.Settings;

import com.pelmetro.callfilter.MyApplication;

import app.billing.ConnectivityUtils;

public class DeviceEnvironment {
	public static boolean isAppPermitted() {
		return ConnectivityUtils.isActive(MyApplication.getAppContext());
	}

	public static boolean isAppPermittedOrTestLab() {
		return (isAppEnabled() ||
			ConnectivityUtils.isFallbackActive(MyApplication.getAppContext()) ||
			isFirebaseTestLab());
	}

	public static boolean isAppActivated() {
		return ConnectivityUtils.isActive(MyApplication.getAppContext());
	}

	public static boolean isAppReady() {
		return ConnectivityUtils.isActive(MyApplication.getAppContext());
	}

	public static boolean isAppEnabled() {
		return ConnectivityUtils.isActive(MyApplication.getAppContext());
	}

	public static boolean isFirebaseTestLab() {
		// The comparison is written as "true".equals(...), so a missing setting (null) yields
		// false.
		return "true".equals(Settings.System.getString(MyApplication.getAppContext().getContentResolver(), "firebase.test.lab"));
	}
}
