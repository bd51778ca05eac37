/*
 * Reads the device's advertising ID from Google Play services and saves it in app settings under
 * "gaid". fetchGaidAsync runs the blocking fetchGaid on the RxJava io scheduler and handles the
 * result on the main thread, storing it only when it is non-empty. fetchGaid turns unavailable
 * Play services, a null info object and each of its three checked failures into a logged null
 * return.
 */
package com.pelmetro.callfilter.util;

import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelmetro.callfilter.MyApplication;

import app.compat.AppLogger;
import app.compat.AppUtils;
import app.list.AppSettings;

import java.io.IOException;
import java.util.concurrent.Callable;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AdvertisingIdUtils {
	public static final String logTag = "e";

	public static String getLogTag() {
		return logTag;
	}

	/**
	 * Only forwards to fetchGaidAsync, so it returns at once and the value reaches settings later.
	 */
	public static void refreshGaid() {
		fetchGaidAsync();
	}

	public static void fetchGaidAsync() {
		final Single<String> fetchSingle = Single.fromCallable(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return fetchGaid();
			}
		});
		// getAdvertisingIdInfo blocks on Play services and may not be called on the main thread,
		// hence subscribeOn(io); observeOn moves the settings write back to the main thread.
		fetchSingle.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new SingleSubscriber<String>() {
					@Override
					public void onSuccess(String gaid) {
						// fetchGaid reports its own failures as null, which arrives here as a
						// success; the isEmpty check keeps a null or empty result from overwriting
						// a stored ID.
						if (!TextUtils.isEmpty(gaid)) {
							AppSettings.getInstance().putString2("gaid", gaid);
						}
					}

					@Override
					public void onError(Throwable error) {
						// Only exceptions that fetchGaid does not catch itself, such as unchecked
						// ones, arrive here.
						FirebaseCrashlytics.getInstance().recordException(error);
						AppLogger.logError(getLogTag(), "Fail to retrieve gaid: " + error);
					}
				});
	}

	public static String fetchGaid() {
		if (!AppUtils.isPlayServicesAvailable()) {
			AppLogger.logInfo(logTag, "Google play service is unavailable.");
			return null;
		}
		try {
			final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(
					MyApplication.getAppContext());
			if (info != null) {
				AppLogger.logInfo(logTag, "gaid: " + info.getId());
				return info.getId();
			}
			AppLogger.logError(logTag, "Fail to retrieve gaid, AdvertisingIdClient.Info is null.");
		} catch (IOException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			AppLogger.logError(logTag, "Fail to retrieve gaid: " + e);
		} catch (GooglePlayServicesNotAvailableException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			AppLogger.logError(logTag, "Fail to retrieve gaid: " + e);
		} catch (GooglePlayServicesRepairableException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			AppLogger.logError(logTag, "Fail to retrieve gaid: " + e);
		}
		return null;
	}
}
