/*
 * Application subclass that holds process-wide statics (context, a lazily created AudioManager and
 * main Handler, locale, account) and runs app startup in onCreate. onCreate sets appContext first
 * because the static getters and later initializers read it. It then initializes Firebase, the
 * report cipher, Realm, analytics, billing, a call-identification SDK with call-dialog colours,
 * the A/B-test id provider, notification channels, services and ads. It also records the installed
 * version code in checkUpdateRecord.
 */
package com.pelmetro.callfilter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import app.ads.AdConfig;
import app.analytics.Analytics;
import app.analytics.Analytics3;
import app.compat.AppInfo;
import app.compat.AppUtils;
import app.compat.CallUtils;
import app.compat.GoogleAdIdUtils;
import app.compat.NotificationServiceUtil;
import app.compat.PrefMigrator;
import app.compat.PushReceiver;
import app.compat.CompatFacade;
import app.crypto.DefaultReportCipher;
import app.crypto.ReportCrypto;
import app.data.RealmHelper;
import app.helpers.NotificationHelper;
import app.list.AppSettings;
import app.prefs.TimeStore;
import app.tasks.BackgroundTasks;
import com.flurry.android.FlurryAgent;
import com.evberia.whoscallsdk.WCApiManager;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelmetro.callfilter.service.CallDialogService;
import com.pelmetro.callfilter.service.MainService;
import com.pelmetro.callfilter.util.AdvertisingIdUtils;
import com.pelmetro.callfilter.util.AppUtil;
import com.pelmetro.callfilter.util.OJni;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.billing.BillingConfig;

import x4.GaidCallback;
import x4.GaidProvider;

public class MyApplication extends MultiDexApplication {
	static {
		// Runs at class load, before onCreate, so the cached level is set before any code in the
		// class uses CompatFacade.
		CompatFacade.Companion.setCachedLevel(Build.VERSION_CODES.R);
    }
	/**
	 * Null until onCreate runs, so every static getter that reads it returns null, or fails,
	 * before then.
	 */
	public static Context appContext;
	public static AudioManager audioManager;
	public String sessionKey = null;
	public static String userAccount;
	public static Locale appLocale;

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * Created on first use from appContext, so it must not be called before onCreate.
	 */
	public static AudioManager getAudioManager() {
		if (audioManager == null) {
			audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		}
		return audioManager;
	}

	public static Context getContext() {
		return appContext;
	}

	public static MyApplication getInstance() {
		// The cast holds because onCreate assigns this instance to appContext.
		return (MyApplication) appContext;
	}

	public static Context getGlobalContext() {
		return appContext;
	}

	/**
	 * The id that the A/B-test SDK gives this install; empty until it has one.
	 */
	public static String getTpid() {
		return GaidProvider.getTpid();
	}

	public static Locale getLocaleForCode(String countryNumber) {

		// A null code throws NullPointerException from the String switch. "0" returns the system
		// locale, with Japanese replaced by English in the Hong Kong region; 1, 2, 3 and 5 map to
		// fixed locales. In the default branch, "4" gives Locale.JAPAN outside Hong Kong, but in
		// the Hong Kong region appLocale is overwritten with English and returned. Example: "4" in
		// Hong Kong returns ENGLISH and also changes later "0" results.
		switch(countryNumber){
			case "0" :
				if (AppInfo.isHongKongRegion() && (Locale.JAPAN.equals(appLocale) || Locale.JAPANESE.equals(appLocale))){
					appLocale = Locale.ENGLISH;
				}
				return appLocale;
			case "1" : return Locale.ENGLISH;
			case "2" : return Locale.TAIWAN;
			case "3" : return Locale.CHINA;
			case "5" : return AppInfo.HONG_KONG_LOCALE;
			default  :
				if (AppInfo.isHongKongRegion()){
					appLocale = Locale.ENGLISH;
				} else if(countryNumber.equals("4")) {
					return Locale.JAPAN;
				}
			return appLocale;
		}
	}

	public static String getUserAccount() {
		if (userAccount == null) {
			// A null result is not cached, so the next call asks again.
			userAccount = OJni.getUserAccount();
		}
		return userAccount;
	}
	
	public static Handler mainHandler;
	public static Handler getMainHandler() {
		// Created lazily on the main looper. Message 1000 refreshes push info once appContext
		// exists; other message codes are ignored.
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg == null) {
						return;
					}
					if (msg.what == 1000 && MyApplication.getAppContext() != null) {
						PushReceiver.updatePushInfo(MyApplication.getAppContext());
					}
				}
			};
		}
		return mainHandler;
	}
	
	public void clearCacheDirectories() {
		final File cacheDirectory = getCacheDir();
		// The parent of the cache directory is the app's data directory; every entry in it except
		// lib is deleted.
		final File fileDirectory = new File(cacheDirectory.getParent());
		if (fileDirectory.exists()) {
			for (final String fileName : fileDirectory.list()) {
				if (!fileName.equals("lib")) {
					deleteRecursively(new File(fileDirectory, fileName));
				}
			}
		}
	}

	/**
	 * Deletes depth-first and stops at the first child that fails, returning false; a null file
	 * also returns false.
	 */
	public final boolean deleteRecursively(File file) {
		if (file != null) {
			if (file.isDirectory()) {
				final String[] dirChildren = file.list();
				for (String aDirChild : dirChildren) {
					boolean result = deleteRecursively(new File(file, aDirChild));
					if (!result) {
						return false;
					}
				}
			}
			return file.delete();
		}
		return false;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	/**
	 * 현재 버전이 업데이트 기록에 없을 경우 업데이트 여부에 따라 상태를 초기화한다
	 */
	public final void checkUpdateRecord() {
		final String nowVersion = String.valueOf(AppUtils.getVersionCode(this));
		// Version code 0 is skipped. The record is a comma-separated list, and "default" means no
		// version has been recorded yet. Example: record "75000000,76100000" with version 77000000
		// takes the update branch. Scanning from the end, the newest parsable version is 76100000,
		// which is not below 76000000, so the tutorial counters stay. The record becomes
		// "75000000,76100000,77000000".
		if (nowVersion.equals("0")) {
			return;
		}
		final String prevRecords = AppSettings.getInstance().getString("kuma_app_update_record");
		final List<String> records = Arrays.asList(prevRecords.split(","));
		if (records.contains(nowVersion)) {
			return;
		} else if (!prevRecords.equals("default")) {
			// when update
			// clear number verify
			AppUtil.clearAbGroup("number_verify_success");
			TimeStore.onAppUpdated();
			// 가장 최근에 기록된 버전을 찾는다
			long longRecord = 0;
			for(int i = records.size() - 1; i >= 0; i--) {
				final String logs = records.get(i);
				if (!TextUtils.isEmpty(logs)) {
					try {
						longRecord = Long.parseLong(logs);
						break;
					} catch(Exception e) {
						// pass
					}
				}
			}
			if (longRecord < 76000000 && CallUtils.canUseCallScreening()) {
				AppSettings.getInstance().remove2("pref_in_call_tutorial_blocked_failed_display_count");
				AppSettings.getInstance().remove2("pref_in_call_tutorial_blocked_failed_never_show");
			}
		} else {
			// when first update
			TimeStore.onFirstLaunch();
			AppSettings.getInstance().putBoolean2("kuma_is_new_user", true);
		}
		// This version is recorded, so the next launch of it skips the checks above.
		AppSettings.getInstance().putString2("kuma_app_update_record",
				prevRecords.equals("default") ? nowVersion : prevRecords + "," + nowVersion);
	}

	public void setSessionKey(String callFilterSessionKey) {
		this.sessionKey = callFilterSessionKey;
	}

	@Override
	public void onConfigurationChanged(Configuration configuration){
		super.onConfigurationChanged(configuration);
		// Applies the same Japanese-to-English rule for the Hong Kong region as code "0" in
		// getLocaleForCode.
		appLocale = Resources.getSystem().getConfiguration().locale;
		if ((Locale.JAPANESE.equals(appLocale) || Locale.JAPAN.equals(appLocale))
			&& AppInfo.isHongKongRegion()){
			appLocale = Locale.ENGLISH;
		}
	}
	@Override
	public void onCreate() {
		super.onCreate();

		// Set first because the static getters used by later initializers read it.
		appContext = this;
		// FirebaseInitProvider does this before onCreate; a host that creates no content providers
		// (Robolectric) leaves it to here. With an app already initialised this returns it.
		FirebaseApp.initializeApp(this);

		ReportCrypto.setCipher(new DefaultReportCipher());
		appLocale = Resources.getSystem().getConfiguration().locale;

		// realm 객체 생성을 위해선 application context 등록 필수
		RealmHelper.init(this);

		// initialize flurry
		new FlurryAgent.Builder()
				.withCaptureUncaughtExceptions(false) // workaround to turn off flurry crash report
				.withLogEnabled(false)
				.build(this, "YOUR_FLURRY_API_KEY");

		// Registers the billing key and the product ids used for purchases and subscriptions.
		BillingConfig.configure(OJni.getCachedIabAuthKey(), new String[]{"fullversion"}, "calldefender_monthly_plan", "calldefender_yearly_plan", "cd_monthly_2021", "cd_yearly_2021");

		{
			CompatFacade.initWebViewSuffix(this);
		}

        // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch. Both
        // failures are reported to Crashlytics and turn the call dialog off with rule no_dialog.
        // On success, the default rule is written only the first time, guarded by the
        // show_calldialog_setting flag.
        try {
            WCApiManager.init(this, true, false);

            // CallDialog 색상 변경이 발생한 경우 아래에서 변경한 것을 같이 적용해줘야 한다.
            final String backgroundColor = "#f89900";
            final String textColor = "#ffffff";

            // Call-dialog line types 1 to 3 each get the background colour at index 0 and the text
            // colour at index 1.
            CallDialogService.putLineColor(1, 0, backgroundColor);
            CallDialogService.putLineColor(1, 1, textColor);
            CallDialogService.putLineColor(2, 0, backgroundColor);
            CallDialogService.putLineColor(2, 1, textColor);
            CallDialogService.putLineColor(3, 0, backgroundColor);
            CallDialogService.putLineColor(3, 1, textColor);

            if (!AppSettings.getInstance().getBool("show_calldialog_setting")) {
                AppSettings.getInstance().putBoolean2("show_calldialog_setting", true);
                AppSettings.getInstance().putString2("calldailogDisplayRule", "online_offline");
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            AppSettings.getInstance().putBoolean2("show_calldialog_setting", false);
            AppSettings.getInstance().putString2("calldailogDisplayRule", "no_dialog");
        } catch (UnsatisfiedLinkError e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            AppSettings.getInstance().putBoolean2("show_calldialog_setting", false);
            AppSettings.getInstance().putString2("calldailogDisplayRule", "no_dialog");
        }

		// When the provider is ready, the A/B tests are refreshed.
		GaidProvider.init(this, "kuma_android", AppInfo.getEffectiveRegion(), "kuma_android", "YOUR_API_SECRET", new GaidCallback() {

			@Override
			public void onReady() {

				AppUtil.refreshAbTests();
			}
		});

		GaidProvider.setLimitAdTrackingEnabled(true);



		// The notification listener service is toggled only on Android P and later.
		if (CompatFacade.Companion.isAtLeastP()) {
			NotificationServiceUtil.INSTANCE.toggleNotificationListenerService(this);
		}

		// Creates the default, foreground-service and quiet-mode channels with high, low and
		// default importance.
		CompatFacade.createHighImportanceChannel(this, NotificationHelper.ChannelIds.defaultChannel, getString(R.string.newscenter_notification_title), getString(R.string.newscenter_notification_setting));
		CompatFacade.createLowImportanceChannel(this, NotificationHelper.ChannelIds.foregroundServiceChannel, getString(R.string.foreground_settings_title), getString(R.string.foreground_settings_about));
		CompatFacade.createDefaultImportanceChannel(this, NotificationHelper.ChannelIds.quietModeChannel, getString(R.string.dnd_queit_mode_channel_title), getString(R.string.dnd_queit_mode_channel_content));

		// ensure app startup sequence
		MainService.startIfNeeded(this);

		Analytics.setUserProperties(this);

		PrefMigrator.migratePreferences(this);
		PrefMigrator.adjustAutoUpdatePeriod(this);

		AdvertisingIdUtils.refreshGaid();
		// refresh ad config informations
		MobileAds.setRequestConfiguration(AdConfig.INSTANCE.getRequestConfiguration());
		// The request configuration is set before MobileAds.initialize so it applies to the SDK
		// from the start.
		MobileAds.initialize(this);

		// Runs on every launch, but the version record makes its update or first-launch steps
		// happen only once per version.
		checkUpdateRecord();
		GoogleAdIdUtils.fetchAdvertisingId();

		AppUtils.startBackgroundServices(this);

		BackgroundTasks.initialize();

		Analytics3.trackUserStatus(this);
	}
}
