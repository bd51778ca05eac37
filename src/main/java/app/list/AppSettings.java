/*
 * Keeps the app's settings in a private SharedPreferences file named "SKCallFilter" and holds a
 * default for each known key, so reading a key that was never stored returns that default rather
 * than a fixed zero or false. Callers get the shared object from getInstance, read typed values
 * through getBool, getLong, getInt and getString, and write through the put...2 methods and
 * remove2. Each label method reads one setting and maps its stored code to a string resource id
 * for display. getSpamActionLabel may also write a corrected value back.
 */
package app.list;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.R;

import app.compat.SdkVersion;

import java.util.HashMap;
import java.util.Map;

public class AppSettings {
	/**
	 * These null values are the defaults for the lm_key, lm2_hash and lm2_key entries, so
	 * getString on those keys returns null until a value is stored.
	 */
	public static final String lmKey = null;
	public static final String lm2Hash = null;
	public static final String lm2Key = null;

	/**
	 * getInstance creates the shared object lazily. The constructor is public, so another object
	 * can still be built, but it reads the same preferences file.
	 */
	public static AppSettings instance = null;
	public Context context = null;
	public SharedPreferences prefs = null;
	/**
	 * Maps each key to its default. The boxed type of each value decides which getter the key must
	 * be read with: "nextDbUpdateCheckTime" holds 0L and goes through getLong, while "lang" holds
	 * "0" and goes through getString.
	 */
	public Map<Object, Object> defaults = new HashMap<Object, Object>();

	/**
	 * Needs MyApplication's app context to exist already. initDefaults runs last so the map is
	 * full before any getter uses it.
	 */
	public AppSettings() {
		context = MyApplication.getAppContext();
		prefs = context.getSharedPreferences("SKCallFilter", Context.MODE_PRIVATE);
		initDefaults();
	}

	/**
	 * Builds the object on the first call and returns that same object on every later call.
	 */
	public static AppSettings getInstance() {
		if (instance == null) {
			instance = new AppSettings();
		}
		return instance;
	}

	public final void initDefaults() {
		// Clearing first makes a repeat call reset the map to exactly these entries.
		defaults.clear();
		defaults.put("nextDbUpdateCheckTime", 0L);
		defaults.put("alertAutoUpdateDbStatus", 1);
		defaults.put("calldailogDisplayRule", "online_offline");
		defaults.put("show_calldialog_setting", true);
		defaults.put("alertUsingCallidOnce", false);
		defaults.put("alertOldUserUsingOnlineCallidOnce", false);
		defaults.put("onlineCallidUsePermission", false);
		defaults.put("alertSilentAfterLollipopOnce", false);
		defaults.put("alertMultiCallIdOnce", false);

		defaults.put("filtercatstring", "");
		defaults.put("filterccatstring", "");
		defaults.put("date", "");
		defaults.put("lang", "0");
		defaults.put("prefversion", 0);
		defaults.put("spamFilterLevel", 1);
		defaults.put("normalaction", "new-drop");
		defaults.put("roamingaction", "new-drop");
		defaults.put("blockprivate", 0);
		// Both block-private values are Long, so they must be read with getLong; reading them with
		// getInt fails the Integer cast.
		defaults.put("blockPrivatePeriod", 32400000L);
		defaults.put("blockPrivateStart", 79200000L);
		defaults.put("remove", false);
		defaults.put("dbregion", "HKG");
		defaults.put("pushLastDbRegion", "HKG");
		defaults.put("blockAll", "off");
		defaults.put("blockAllTemp", false);
		defaults.put("fliptodrop", false);
		defaults.put("flipdropinitial", false);
		defaults.put("flipmute", false);
		defaults.put("delayBlock", false);
		defaults.put("ignoreContact", false);
		defaults.put("waitphoneprocess", false);
		defaults.put("toggle", false);
		defaults.put("toggleVibrateOnly", false);
		defaults.put("toggleSoundVibrate", false);
		defaults.put("ringermode", 2);
		defaults.put("pre_dnd_ringer_mode", 2); // 進入DND前手機鈴音設定
		defaults.put("nosilentonnew", false);
		defaults.put("reportBlockedSpam", false);
		defaults.put("reportOnlyWithWifi", false);
		defaults.put("prefChargeScreenSettingHintGroup", -1);
		defaults.put("prefChargeScreenSettingHintShown", false);
		defaults.put("prefChargeScreenAdNotExpand", -1);
		defaults.put("useCustomWallPaper", 1);
		defaults.put("disablenfc", false);
		defaults.put("miuiwarn", false);
		defaults.put("version", "00");
		// lm_hash defaults to an Integer while lm2_hash defaults to a String, so the two hash keys
		// are read through different getters.
		defaults.put("lm_hash", 0);
		defaults.put("lm_key", lmKey);
		defaults.put("lm2_hash", lm2Hash);
		defaults.put("lm2_key", lm2Key);

		defaults.put("accepted", false);
		defaults.put("ringvolume", 0);
		defaults.put("kuma_version", 0);
		defaults.put("kuma_is_new_user", false); // 判斷是否為新用戶
		defaults.put("kuma_app_update_record", "default");
		defaults.put("userid", "");
		defaults.put("settingsHash", "");
		defaults.put("autoUpdatePeriod", 1);
		// 更新頻率
		defaults.put("pushLastAutoUpdatePeriod", 1);
		defaults.put("showBlockDialog", false);
		defaults.put("showCED", true);
		defaults.put("updateDbOverWifi", false);
		defaults.put("showBlackListIntroBanner", true);
		defaults.put("showWhiteListIntroBanner", true);
		defaults.put("showRoamingWhiteListIntroBanner", true);
		defaults.put("updateHlTs", 0L);
		defaults.put("autoUpdateTs", -1L); // 上次自動更新資料庫的時間
		defaults.put("welmeRaVersion", 0L);
		defaults.put("welmeRaCount", 0);
		defaults.put("hlDbVersion", 0L);
		defaults.put("hlDbCount", 0);
		defaults.put("hlReportCount", 0);
		defaults.put("enableWelmeRaProtect", true);//防詐騙資料庫開關
		defaults.put("enableRealTimeProtect", false); // 即時防詐騙開關
		defaults.put("pushLastRealTimeProtect", false);
		defaults.put("showManualUpdateDbDia", true);
		defaults.put("searchHistoryNumber", "");
		defaults.put("lastPurchaseVerifyTime", 0L);
		defaults.put("dailyCallReport", false); // 每日通話報告開關
		defaults.put("dailyCallReportMail", "");
		defaults.put("lastSendMailTime", 0L); // 上次快訊send信的時間
		defaults.put("shownotify", true);
		defaults.put("showOptimizeWarnCnt", 0);
		defaults.put("showXiaomiWarnDialogCnt", 0); // 紅米小米手機權限設定warn dialog
		defaults.put("allowempty2", false);
		defaults.put("lastempty", 0L);
		defaults.put("isRatingDone", false); // 已經評價過了 false:還沒有 true:已經評價過了
		defaults.put("blockCnt", 0L); // 紀錄block count數量
		defaults.put("isUidReplaced", false); // uid有被替換過 false:沒有被替換過 true:有被替換過

		defaults.put("offerwallShowIntroBanner", true);
		defaults.put("lockscreenLastDbUpdateTime", 0L);
		defaults.put("gaid", "");   // 關於廣告ID的欄位
		defaults.put("pref_calldialog_theme", 0);
		defaults.put("pref_calldialog_with_logo", false);
		defaults.put("forceUseHkVersion", false);

		defaults.put("onboarding_default_caller_id_checked", false);
		defaults.put("onboarding_default_phone_checked", false);
		defaults.put("call_log_uploaded", false);
		defaults.put("auth_sign_in_type", 0);
		defaults.put("start_verify_time", 0L);
		defaults.put("verify_count", 0);
		defaults.put("auth_login_status", 0);
		defaults.put("sms_verification_status", 0);
		// 上次app list同步時間
		defaults.put("appListSyncTime", 0L);
		defaults.put("first_install_time", 0L);
		// app 更新時間
		defaults.put("app_update_time", 0L);
		defaults.put("idd_block", false);
		defaults.put("app_status", 0);
		defaults.put("sms_verification_skip", 0);
		// calls, auto SMS reply and quiet mode
		defaults.put("autoSmsResponse", false);
		defaults.put("autoSmsMessage", "");
		defaults.put("autoSmsResLimit", -1);
		defaults.put("autoSmsResetDay", 1);
		defaults.put("autoSmsSentCnt", 0);
		defaults.put("autoSmsCountStart", 0L);
		defaults.put("showChargingScreen", 0);
		defaults.put("pref_in_call_tutorial_blocked_failed_display_count", 0);
		defaults.put("pref_in_call_tutorial_blocked_failed_never_show", false);
		// quiet mode page (fragment.QuietModeFragment): its tutorial flag, the schedule (times of
		// day in ms after midnight, 22:00 to 07:00; weekDayStatus 0 = no day stored yet, which
		// the page replaces by Monday to Friday) and who may still ring and how
		defaults.put("isQMTutorShowed", false);
		defaults.put("scheduleDayEnable", false);
		defaults.put("weekDayTimeStart", 79200000L);
		defaults.put("weekDayTimeEnd", 25200000L);
		defaults.put("weekDayStatus", 0);
		defaults.put("allowRepeatCall", false);
		defaults.put("allowCallFrom", 0); // 0 nobody, 1 contacts, 2 favourites
		defaults.put("soundWhenAllow", 1); // 1 vibrate, 2 follow the system setting
	}

	public void putBoolean2(String key, boolean value) {
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a following getBool already sees the new value. The same holds for the other put...2
		// methods and for remove2.
		prefs.edit().putBoolean(key, value).apply();
	}

	public void putLong2(String key, long value) {
		prefs.edit().putLong(key, value).apply();
	}

	public void putInt2(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public void putString2(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public void remove2(String key) {
		// After removal, reads of the key fall back to the default in the map again.
		prefs.edit().remove(key).apply();
	}

	public boolean getBool(String key) {
		// The default is unboxed from the map. A key with no entry there gives null, and unboxing
		// it throws NullPointerException; a key whose default has another type throws
		// ClassCastException. Stored values must also have been written with the matching put
		// method.
		return prefs.getBoolean(key, (Boolean) defaults.get(key));
	}

	public long getLong(String key) {
		return prefs.getLong(key, (Long) defaults.get(key));
	}

	public int getInt(String key) {
		return prefs.getInt(key, (Integer) defaults.get(key));
	}

	public String getString(String key) {
		// Unlike the number getters, a key without a default yields null here instead of an
		// exception when nothing is stored.
		return prefs.getString(key, (String) defaults.get(key));
	}

	public SharedPreferences getPrefs() {
		return prefs;
	}

	public boolean hasSetting(String key) {
		// Checks only the stored file, not the defaults, so it tells an explicit value apart from
		// a default that merely reads the same.
		return prefs.contains(key);
	}

	public int getLanguageLabel() {
		// Starts at the auto-detect label, so any code other than "1", "2", "3" or "5" shows auto
		// detect. "2" and "5" share the traditional Chinese label.
		int resId = R.string.adv_settings_language_auto_detect;
		String lang = getString("lang");
		if ("0".equals(lang)) {
			resId = R.string.adv_settings_language_auto_detect;
		} else if ("1".equals(lang)) {
			resId = R.string.adv_settings_language_english;
		} else if ("2".equals(lang) || "5".equals(lang)) {
			resId = R.string.adv_settings_language_zh_tw;
		} else if ("3".equals(lang)) {
			resId = R.string.adv_settings_language_zh_cn;
		}
		return resId;
	}

	public int getIddLabel(){
		int resId;
		// idd_block defaults to false, so the off label shows until the flag is stored as true.
		if (getBool("idd_block"))
			resId = R.string.IDD_setting_on;
		else
			resId = R.string.IDD_setting_off;
		return resId;
	}

	public int getCallDialogLabel() {
		int res;
		String rule = getString("calldailogDisplayRule");
		// Any rule other than the two named below, including the default "online_offline", ends at
		// the online-and-offline label.
		if ("online_offline".equals(rule)) {
			res = R.string.adv_settings_incoming_cd_online_offline;
		} else if ("offline_only".equals(rule)) {
			res = R.string.adv_settings_incoming_cd_offline;
		} else if ("no_dialog".equals(rule)) {
			res = R.string.adv_settings_incoming_cd_donot_show;
		} else {
			res = R.string.adv_settings_incoming_cd_online_offline;
		}
		return res;
	}

	public int getAutoUpdatePeriodLabel() {
		int res;
		int autoUpdatePeriod = getInt("autoUpdatePeriod");
		// Only 0, 1 and 3 have their own labels. Every other value, such as 2, falls to the smart
		// update label.
		switch (autoUpdatePeriod) {
			case 0:	// manual
				res = R.string.bl_settings_auto_db_update_disable;
				break;
			case 1:	// daily
				res = R.string.bl_settings_auto_db_update_once_a_day;
				break;
			case 3: // weekly
				res = R.string.bl_settings_auto_db_update_once_a_week;
				break;
			default:
				res = R.string.bl_settings_auto_db_update_smart_update;
				break;
		}
		return res;
	}

	public int getSpamFilterLabel() {
		int level = getInt("spamFilterLevel");
		int res;
		// Levels rank in reverse: 3 shows low and 2 shows mid, while 0, the default 1 and any
		// other value show high.
		switch (level) {
			case 3:
				res = R.string.bl_settings_spam_filter_value_low;
				break;
			case 2:
				res = R.string.bl_settings_spam_filter_value_mid;
				break;
			case 0:
			default:
				res = R.string.bl_settings_spam_filter_value_high;
				break;
		}
		return res;
	}

	public int getSpamActionLabel(boolean roaming) {
		int res;
		// The roaming flag picks which of the two stored actions is read; both default to
		// "new-drop".
		String key = roaming ? "roamingaction" : "normalaction";
		String action = getString(key);

		if ("new-drop".equals(action)) {
			res = R.string.bl_settings_spam_aciont_block_call;
		} else if ("old-mute".equals(action)) {
			res = R.string.bl_settings_spam_action_mute;
		} else if ("hs-accept-drop".equals(action)) {
			// fall back to blocking when answer-and-drop is not supported
			if (!SdkVersion.isNonHtcPreLollipop()) {
				putString2(key, "new-drop");
				res = R.string.bl_settings_spam_aciont_block_call;
			} else {
				res = R.string.bl_settings_spam_action_answer_drop;
			}
		} else if ("none".equals(action)) {
			res = R.string.bl_settings_spam_action_none;
		} else { // set default value
			// An unrecognised or null action is overwritten with "new-drop", so later reads agree
			// with the label shown here.
			putString2(key, "new-drop");
			res = R.string.bl_settings_spam_aciont_block_call;
		}
		return res;
	}

	public int getBlockPrivateLabel() {
		// Every branch of the switch overwrites this value. Codes above 2 or below 0 show the
		// disabled label, the same as 0.
		int res = R.string.already_disabled;
		int blockPrivate = getInt("blockprivate");
		switch (blockPrivate) {
			case 2: // by time
				res = R.string.bl_settings_block_private_number_by_time;
				break;
			case 1: // always
				res = R.string.bl_settings_block_private_number_always;
				break;
			case 0: // never
			default:
				res = R.string.already_disabled;
				break;
		}
		return res;
	}

	/**
	 * Label of the quiet mode's "allow calls from" option; an unknown value reads as nobody.
	 */
	public int getAllowCallFromText() {
		switch (getInt("allowCallFrom")) {
			case 1:
				return R.string.quietmode_settings_allow_calls_from_contact;
			case 2:
				return R.string.quietmode_settings_allow_calls_from_favorite;
			case 0:
			default:
				return R.string.quietmode_settings_allow_calls_from_none;
		}
	}

	/**
	 * Label of the quiet mode's "sound when allowed" option; an unknown value reads as vibrate.
	 */
	public int getSoundWhenAllowedText() {
		if (getInt("soundWhenAllow") == 2) {
			return R.string.quietmode_settings_sound_when_allowed_follow_system_setting;
		}
		return R.string.quietmode_settings_sound_when_allowed_vibrate;
	}

	public int getBlockAllLabel() {
		int res;
		// Unknown values show the off label, matching the default "off".
		String blockAllSettings = getString("blockAll");
		if ("off".equals(blockAllSettings)) {
			res = R.string.adv_settings_block_all_off;
		} else if ("all".equals(blockAllSettings)) {
			res = R.string.adv_settings_block_all_all;
		} else if ("inRoam".equals(blockAllSettings)) {
			res = R.string.adv_settings_block_all_roam;
		} else {
			res = R.string.adv_settings_block_all_off;
		}
		return res;
	}
}
