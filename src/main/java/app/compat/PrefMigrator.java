/*
 * Upgrades the app's stored settings from older layouts to version 61, and keeps the auto-update
 * period in line with the install source. migratePreferences reads the stored version once into
 * cachedPrefVersion. It then either initialises a version-0 store or runs, in ascending order,
 * each step whose threshold is above that version, so an old store passes through every later
 * step. Most steps stage renames and removals on one shared SharedPreferences.Editor, which is
 * applied once at the end together with the new version number. Other steps write straight to
 * PrefStore or WCApiManager. Values read during the steps are therefore the pre-migration ones.
 */
package app.compat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.evberia.whoscallsdk.WCApiManager;
import com.pelmetro.callfilter.MyApplication;

import app.list.AppSettings;
import app.prefs.PrefStore;

public class PrefMigrator {
    /**
     * Holds the stored preference version, read lazily; 0 or below means it has not been read yet,
     * and it becomes 61 once migration finishes.
     */
    public static int cachedPrefVersion;

    public static void adjustAutoUpdatePeriod(Context ctx) {
        AppInfo.isGooglePlay();
        // Only 1 and 3 are swapped: 1 becomes 3 on an install that is not from Google Play, and 3
        // becomes 1 on Google Play; 0 and every other value stay as they are.
        int period = AppSettings.getInstance().getInt("autoUpdatePeriod");
        switch (period) {
            case 1:
                if (!AppInfo.isGooglePlay()) {
                    AppSettings.getInstance().putInt2("autoUpdatePeriod", 3);
                }
                break;
            case 3:
                if (AppInfo.isGooglePlay()) {
                    AppSettings.getInstance().putInt2("autoUpdatePeriod", 1);
                }
                break;
        }
    }

    public static void migratePreferences(Context ctx) {
        // Re-reads while the cached value is 0 or below; after the first full run, the cached 61
        // short-circuits every later call.
        if (cachedPrefVersion <= 0) {
            cachedPrefVersion = AppSettings.getInstance().getInt("prefversion");
        }
        if (cachedPrefVersion >= 61) {
            return;
        }

        final SharedPreferences prefs = AppSettings.getInstance().getPrefs();
        final SharedPreferences.Editor editor = prefs.edit();

        // Version 0 means no stored version: the store gets forceUseHkVersion false and loses a
        // few keys, and none of the upgrade steps run.
        if (cachedPrefVersion == 0) {
            editor.putBoolean("forceUseHkVersion", false);
            editor.remove("userid");
            editor.remove("welmeRaVersion");
            editor.remove("version");
            editor.remove("date");
            // Applying here does not end the editor; the same editor is used again below to write
            // the new version.
            editor.apply();
        } else {
            // Each threshold runs for every stored version below it, so the steps add up. For
            // example, a stored 55 runs the 57, 58, 59 and 60 steps; there is no step for 56.
            if (cachedPrefVersion < 52) {
                if (prefs.contains("enable")) {
                    editor.putBoolean("enableWelmeRaProtect", prefs.getBoolean("enable", false));
                    editor.remove("enable");
                }
                // The editor's removals are only staged, so this and every later step still read
                // the old values until apply.
                removeLegacyKeys(prefs, editor);
            }

            if (cachedPrefVersion < 53) {
                // Writes through WCApiManager rather than the editor, so it takes effect without
                // waiting for the final apply.
                savePopupPosition();
            }
            if (cachedPrefVersion < 54) {
                migrateBlockPrivateTime(prefs, editor);
            }
            if (cachedPrefVersion < 55) {
                removeRatingKeys(prefs, editor);
            }
            if (cachedPrefVersion < 57) {
                forceHkVersion(prefs, editor);
            }
            if (cachedPrefVersion < 58) {
                migrateEmptyStep(prefs, editor);
            }
            if (cachedPrefVersion < 59) {
                // Reads prefs directly and writes to PrefStore, bypassing the editor.
                migrateLastDbCheckTs(prefs);
            }
            if (cachedPrefVersion < 60) {
                migrateTutorialState();
            }

            // Runs on every upgrade from a stored version between 1 and 60, and never on the
            // version-0 path.
            markRefreshServerTag();
        }

        // The new version is applied together with all staged edits. If a step throws before this
        // point, none of the editor's changes are saved and the migration runs again on the next
        // call.
        editor.putInt("prefversion", 61);
        editor.apply();
        cachedPrefVersion = 61;
    }

    /**
     * Each contains check guards a remove, so absent keys stage nothing; the blocks after the list
     * translate old settings into new keys before removing them.
     */
    public static void removeLegacyKeys(SharedPreferences prefs, SharedPreferences.Editor editor) {
        // Remove all legacy keys
        if (prefs.contains("welmeRaVersion")) editor.remove("welmeRaVersion");
        if (prefs.contains("version")) editor.remove("version");
        if (prefs.contains("date")) editor.remove("date");
        if (prefs.contains("pref_lolipop_remove_hs_drop")) editor.remove("pref_lolipop_remove_hs_drop");
        if (prefs.contains("dbv2")) editor.remove("dbv2");
        if (prefs.contains("noaftercall")) editor.remove("noaftercall");
        if (prefs.contains("noblockbl")) editor.remove("noblockbl");
        if (prefs.contains("newapitoggle")) editor.remove("newapitoggle");
        if (prefs.contains("inprogress")) editor.remove("inprogress");
        if (prefs.contains("count")) editor.remove("count");
        if (prefs.contains("lastblnumber")) editor.remove("lastblnumber");
        if (prefs.contains("blocking")) editor.remove("blocking");
        if (prefs.contains("offhook")) editor.remove("offhook");
        if (prefs.contains("hotlist")) editor.remove("hotlist");
        if (prefs.contains("hotlistts")) editor.remove("hotlistts");
        if (prefs.contains("rootrejectoncall")) editor.remove("rootrejectoncall");
        if (prefs.contains("enablegcm")) editor.remove("enablegcm");
        if (prefs.contains("gcm_enablepm")) editor.remove("gcm_enablepm");
        if (prefs.contains("gcm_enabledm")) editor.remove("gcm_enabledm");
        if (prefs.contains("gcm_enableom")) editor.remove("gcm_enableom");
        if (prefs.contains("gcm_enablehl")) editor.remove("gcm_enablehl");
        if (prefs.contains("gcm_enabletest")) editor.remove("gcm_enabletest");
        if (prefs.contains("gcm_lastuid")) editor.remove("gcm_lastuid");
        if (prefs.contains("newmethod")) editor.remove("newmethod");
        if (prefs.contains("noroam")) editor.remove("noroam");
        if (prefs.contains("mute")) editor.remove("mute");
        if (prefs.contains("drop")) editor.remove("drop");
        if (prefs.contains("lastnumber")) editor.remove("lastnumber");
        if (prefs.contains("lastts")) editor.remove("lastts");
        if (prefs.contains("textwl")) editor.remove("textwl");
        if (prefs.contains("forcewake")) editor.remove("forcewake");
        if (prefs.contains("bannocontacts")) editor.remove("bannocontacts");
        if (prefs.contains("wl2onroam")) editor.remove("wl2onroam");
        if (prefs.contains("usewebquery")) editor.remove("usewebquery");
        if (prefs.contains("submithistory")) editor.remove("submithistory");
        if (prefs.contains("noautosubmithistory")) editor.remove("noautosubmithistory");
        if (prefs.contains("noautosubmitcustom")) editor.remove("noautosubmitcustom");
        if (prefs.contains("autodl_sucessack")) editor.remove("autodl_sucessack");
        if (prefs.contains("filtercategories")) editor.remove("filtercategories");
        if (prefs.contains("filtercompanycat")) editor.remove("filtercompanycat");
        if (prefs.contains("autodl_time")) editor.remove("autodl_time");
        if (prefs.contains("autodl_next")) editor.remove("autodl_next");
        if (prefs.contains("autodl_interval")) editor.remove("autodl_interval");
        if (prefs.contains("dbtotal")) editor.remove("dbtotal");
        if (prefs.contains("blockemptyafterjunk")) editor.remove("blockemptyafterjunk");
        if (prefs.contains("forceunmute")) editor.remove("forceunmute");
        if (prefs.contains("dbregiondesc")) editor.remove("dbregiondesc");
        if (prefs.contains("infoxml")) editor.remove("infoxml");
        if (prefs.contains("dataxml")) editor.remove("dataxml");
        if (prefs.contains("wlxml")) editor.remove("wlxml");
        if (prefs.contains("knowncaller")) editor.remove("knowncaller");
        if (prefs.contains("dbinsd")) editor.remove("dbinsd");
        if (prefs.contains("blockalltime")) editor.remove("blockalltime");
        if (prefs.contains("userangelist")) editor.remove("userangelist");
        if (prefs.contains("forceupdate")) editor.remove("forceupdate");

        // Migrate auto update
        boolean enableGcm = false;
        // If neither old auto-update switch was on, including when both are absent, the period is
        // set to 0; otherwise autoUpdatePeriod is left alone.
        boolean enableDl = false;
        if (prefs.contains("gcm_enableiu")) {
            enableGcm = prefs.getBoolean("gcm_enableiu", false);
            editor.remove("gcm_enableiu");
        }
        if (prefs.contains("autodl_enabled")) {
            enableDl = prefs.getBoolean("autodl_enabled", false);
            editor.remove("autodl_enabled");
        }
        if (!enableGcm && !enableDl) {
            editor.putInt("autoUpdatePeriod", 0);
        }

        // Migrate showing toast pref
        if (prefs.contains("toastcount")) {
            // A non-numeric count leaves showBlockDialog false. An empty value also leaves it
            // false.
            String countStr = prefs.getString("toastcount", "2");
            // Examples: "3" gives true and "0" gives false. A digit string beyond int range makes
            // parseInt throw NumberFormatException.
            editor.putBoolean("showBlockDialog", !TextUtils.isEmpty(countStr)
                    && TextUtils.isDigitsOnly(countStr) && Integer.parseInt(countStr) > 0);

            editor.remove("toastcount");
        }

        // Migrate strictness of spam DB enforcing a block
        if (prefs.contains("filterlevel")) {
            String levelStr = prefs.getString("filterlevel", "99");
            int level;
            if (!TextUtils.isEmpty(levelStr) && TextUtils.isDigitsOnly(levelStr)) {
                level = Integer.valueOf(levelStr);
                // The scale is inverted: level 0 or 1 becomes 3, level 2 or 3 becomes 2, and level
                // 4 or more becomes 1. A non-numeric value writes no spamFilterLevel, but the old
                // key is still removed.
                if (level <= 1)
                    editor.putInt("spamFilterLevel", 3);
                else if (level <= 3)
                    editor.putInt("spamFilterLevel", 2);
                else
                    editor.putInt("spamFilterLevel", 1);
            }
            editor.remove("filterlevel");
        }

        // Migrate blockAll option
        boolean blockAllRoam = false;
        boolean blockAllNormal = false;
        if (prefs.contains("blockallroam")) {
            blockAllRoam = prefs.getBoolean("blockallroam", false);
            if (blockAllRoam) {
                editor.putString("blockAll", "inRoam");
            }
            editor.remove("blockallroam");
        }
        if (prefs.contains("blockallnormal")) {
            blockAllNormal = prefs.getBoolean("blockallnormal", false);
            if (blockAllNormal) {
                // Blocking all calls overrides the roaming-only choice, and clearing blockAllRoam
                // keeps the roaming contact rule below from applying; with both flags true,
                // blockAll ends as "all".
                editor.putString("blockAll", "all");
                blockAllRoam = false;
            }

            editor.remove("blockallnormal");
        }

        // Migrate allow address book
        boolean allowAddressBook = false;
        boolean allowAddressBookRoam = false;
        if (prefs.contains("usewlcontacts")) {
            allowAddressBook = prefs.getBoolean("usewlcontacts", false);
            editor.remove("usewlcontacts");
        }
        if (prefs.contains("barnocontacts")) {
            allowAddressBookRoam = prefs.getBoolean("barnocontacts", false);
            editor.remove("barnocontacts");
        }
        // Always written. Example: with usewlcontacts off, barnocontacts true and blockallroam
        // true give true, while adding blockallnormal true gives false.
        editor.putBoolean("ignoreContact",
                allowAddressBook || (allowAddressBookRoam && blockAllRoam));

        // Migrate delay
        if (prefs.contains("dropdelay")) {
            String delayStr = prefs.getString("dropdelay", "0");
            if (!TextUtils.isEmpty(delayStr) && TextUtils.isDigitsOnly(delayStr)) {
                // Only a positive delay sets delayBlock; zero or a non-numeric value leaves it
                // unwritten, and the old key is removed either way.
                if (Integer.parseInt(delayStr) > 0) {
                    editor.putBoolean("delayBlock", true);
                }
            }
            editor.remove("dropdelay");
        }

        // Migrate normal action
        if (prefs.contains("normalaction")) {
            String action = prefs.getString("normalaction", "new-drop");
            // old-mute and new-drop are kept, and hs-accept-drop survives only on a non-HTC device
            // below Lollipop; anything else is rewritten in place as new-drop. Example:
            // hs-accept-drop on Lollipop becomes new-drop.
            if (!"old-mute".equals(action) && !"new-drop".equals(action)) {
                // Fall back to new-drop unless hs-accept-drop is still supported on this device
                if (!"hs-accept-drop".equals(action) || !SdkVersion.isNonHtcPreLollipop()) {
                    editor.putString("normalaction", "new-drop");
                }
            }
        }
    }

    public static void savePopupPosition() {
        if (!SdkVersion.isKitKatOrLater()) {
            return;
        }

        final DisplayMetrics displayMetrics = MyApplication.getAppContext().getResources()
                .getDisplayMetrics();
        // Converts 90 dp to pixels; for example, density 2.0 gives 180. A value outside 0 to
        // heightPixels - 1 falls back to 0.
        int y = (int) (90 * displayMetrics.density);
        if (y < 0 || y >= displayMetrics.heightPixels) {
            y = 0;
        }

        // Any exception from the WCApiManager write is swallowed, which leaves the position unset
        // and lets the migration go on.
        try {
            WCApiManager.getInstance(MyApplication.getAppContext()).putPrefInt(
                    "wccalldialog_position_y", y);
        } catch (Exception ignore) {
        }
    }

    public static void migrateBlockPrivateTime(SharedPreferences prefs,
                                               SharedPreferences.Editor editor) {
        boolean time = false;
        boolean privat = false;
        if (prefs.contains("blockemptytime")) {
            time = prefs.getBoolean("blockemptytime", false);
            editor.remove("blockemptytime");
        }

        if (prefs.contains("blockempty")) {
            privat = prefs.getBoolean("blockempty", false);
            editor.remove("blockempty");
        }

        // Both flags give 2, blockempty alone gives 1, and the time flag alone or neither flag
        // gives 0.
        if (privat && time) {
            editor.putInt("blockprivate", 2);
        } else if (privat) {
            editor.putInt("blockprivate", 1);
        } else {
            editor.putInt("blockprivate", 0);
        }

        String t1 = null;
        String t2 = null;
        if (prefs.contains("blockemptytimestart")) {
            t1 = prefs.getString("blockemptytimestart", "");
            editor.remove("blockemptytimestart");
        }
        if (prefs.contains("blockemptytimeend")) {
            t2 = prefs.getString("blockemptytimeend", "");
            editor.remove("blockemptytimeend");
        }
        boolean rev = false;
        if (prefs.contains("blockemptytimereverse")) {
            rev = prefs.getBoolean("blockemptytimereverse", false);
        }

        // Only the first two characters of each time are used, read as an hour; both strings must
        // be non-empty and both hour parts digit-only.
        if (!TextUtils.isEmpty(t1) && !TextUtils.isEmpty(t2)) {
            String start = t1.substring(0, 2);
            String end = t2.substring(0, 2);
            if (TextUtils.isDigitsOnly(start) && TextUtils.isDigitsOnly(end)) {
                // Converts hours to milliseconds since midnight; for example, 22 gives 79200000.
                final long ts1 = Long.parseLong(start) * 60 * 60 * 1000;
                final long ts2 = Long.parseLong(end) * 60 * 60 * 1000;
                final long s, c;
                // c is the window start and s its end, moved a day ahead when it would fall before
                // c. Normal: start 22 and end 06 give c = 22 h, s = 30 h and period 8 h. Reversed:
                // start 08 and end 20 give c = 20 h, s = 32 h and period 12 h. Equal hours give
                // period 0.
                if (rev) {
                    if (ts1 < ts2) {
                        s = ts1 + 86400000L;
                    } else {
                        s = ts1;
                    }
                    c = ts2;
                } else {
                    if (ts2 < ts1) {
                        s = ts2 + 86400000L;
                    } else {
                        s = ts2;
                    }
                    c = ts1;
                }

                final long period = s - c;
                editor.putLong("blockPrivateStart", c);
                editor.putLong("blockPrivatePeriod", period);
            }
        }

        // Renames onlyOverWifi to updateDbOverWifi and keeps its value.
        if (prefs.contains("onlyOverWifi")) {
            editor.putBoolean("updateDbOverWifi",
                    prefs.getBoolean("onlyOverWifi", false));
            editor.remove("onlyOverWifi");
        }
    }

    public static void removeRatingKeys(SharedPreferences prefs, SharedPreferences.Editor editor) {
        if (prefs.contains("showRatingThreshold")) {
            editor.remove("showRatingThreshold");
        }

        if (prefs.contains("userid")) {
            editor.remove("userid");
        }

        if (prefs.contains("isUidReplaced")) {
            editor.remove("isUidReplaced");
        }
    }

    public static void forceHkVersion(SharedPreferences prefs, SharedPreferences.Editor editor) {
        // Stores upgraded from below 57 get true, while a version-0 store gets false in
        // migratePreferences.
        editor.putBoolean("forceUseHkVersion", true);
    }

    public static void migrateEmptyStep(SharedPreferences prefs, SharedPreferences.Editor editor) {
        // Nothing to migrate for this version
    }

    public static void migrateLastDbCheckTs(SharedPreferences prefs) {
        final boolean isGooglePlay = AppInfo.isGooglePlay();
        // Takes the later of autoUpdateTs (-1 if absent) and, on Google Play only, updateHlTs (0
        // if absent). Example: no autoUpdateTs with updateHlTs 5000 gives 5000; off Google Play
        // the result is never below 0.
        final long oldCheckTs = prefs.getLong("autoUpdateTs", -1);
        final long updateHlTs = isGooglePlay ? prefs.getLong("updateHlTs", 0) : 0;
        final long lastDbCheckTs = oldCheckTs > updateHlTs ? oldCheckTs: updateHlTs;
        PrefStore.getInstance().putLong("prefLastDbCheckTs",
                lastDbCheckTs);
    }

    public static void migrateTutorialState() {
        // Old state 2 maps to 1, 4 maps to 3, and any other value maps to 0.
        final int oldState = PrefStore.getInstance().getInt("prefMainActivityTutorialState");
        int userGuide = 0;
        if (oldState == 2) {
            userGuide = 1;
        } else if (oldState == 4) {
            userGuide = 3;
        }
        PrefStore.getInstance().putInt("prefUserGuide", userGuide);
    }

    public static void markRefreshServerTag() {
        // Written straight to PrefStore, outside the shared editor.
        PrefStore.getInstance().putBoolean("prefRefreshServerTag", true);
    }
}
