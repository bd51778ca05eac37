/*
 * Classifies an incoming call and carries out the action chosen for it. getCallInfo builds a
 * CallInfo from several sources: the custom list, contacts, the spam table, the hotlist and
 * NumberInfo tags. It picks one result by precedence and caches it per number, or under one shared
 * key for hidden numbers. applyIddCheck and checkPrivateNumber can then mark that info for
 * blocking. applyCallAction reads the configured roaming or normal action and runs it, and a drop
 * tries the telecom API, two reflection paths and a notification button in turn. muteRinger and
 * restoreRinger pair up through AppSettings keys, so a restore only undoes what a prior mute
 * recorded.
 */
package com.pelmetro.callfilter.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.service.notification.StatusBarNotification;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.R;

import app.compat.AppInfo;
import app.compat.AppLogger;
import app.compat.CallInfoCache;
import app.compat.ClockUtils;
import app.compat.CrashlyticsLog;
import app.compat.DeviceSupport;
import app.compat.PermissionHelper;
import app.compat.SdkVersion;
import app.compat.ZenModeHelper;
import app.contact.ContactLookup;
import app.data.CompanyCategory;
import app.data.CustomNumber;
import app.data.NumberInfo;
import app.data.RealTimeSpamNumber;
import app.data.SpamNumber;
import app.helpers.DeviceEnvironment;
import hotlist.HotlistAccess;
import app.list.AppSettings;
import statusbar.StatusBarMonitor;

import io.realm.Realm;
import io.realm.RealmResults;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Only static helpers and a constant; state that must outlive a call, such as saved ringer values
 * and the last hidden-call time, is kept in AppSettings.
 */
public class CallEventUtils {
    public static final String TAG = "c";

    /**
     * Determine and apply the call drop action.
     *
     * @return {@code true} if call is dropped successfully. No meaning if it does nothing.
     */
    public static synchronized boolean applyCallAction(Context context) {
        // Being static synchronized, this method holds the class lock, which getCallInfo also
        // takes, for the whole phone wait (up to 21 polls of 250 ms), the optional 2-second delay
        // and the drop.
        if (AppSettings.getInstance().getBool("waitphoneprocess")) {
            waitForPhoneProcess(context);
        }

        // ret starts true, so "old-mute" and any unknown or missing action report true; only
        // "new-drop" and "hs-accept-drop" return a real outcome.
        boolean ret = true;
        String callAction = getCallAction(context);
        if ("new-drop".equals(callAction)) {
            ret = performDelayedDrop(context);
        } else if ("old-mute".equals(callAction)) {
            muteRinger();
        } else if ("hs-accept-drop".equals(callAction)) {
            ret = performAcceptDropHeadset(context);
        }
        return ret;
    }

    /**
     * @return {@code true} if it is now in The private number block period.
     */
    public static boolean isInPrivateBlockPeriod() {
        // The window starts at today's start plus blockPrivateStart ms and runs for
        // blockPrivatePeriod ms, with both ends inclusive. For example, a start of 79200000 and a
        // period of 28800000 gives 22:00 to 06:00. A window that passes midnight also covers the
        // early hours of today, as yesterday's window.
        long curTime = System.currentTimeMillis();
        // Trace with the 22:00 to 06:00 window at 02:00 today: today's range (22:00 today to 06:00
        // tomorrow) misses. Yesterday's range (22:00 yesterday to 06:00 today) contains 02:00, so
        // the method returns true.
        long start = ClockUtils.getTodayStartMillis();
        start += AppSettings.getInstance().getLong("blockPrivateStart");
        long period = AppSettings.getInstance().getLong("blockPrivatePeriod");
        // period == 0 stands for 1 minute
        if (period == 0) {
            period = 60 * 1000;
        }
        long end = start + period;
        return (curTime >= start && curTime <= end)
                || (curTime >= start - 86400000L && curTime <= end - 86400000L);
    }

    public static String getCallAction(Context context) {
        String callAction;
        // While roaming, "roamingaction" decides the action and "normalaction" is not read at all.
        boolean isRoaming = NetworkUtils.isRoaming(context);
        if (isRoaming) {
            callAction = AppSettings.getInstance().getString("roamingaction");
            if ("follow".equals(callAction)) {
                // The rewrite is stored, so later roaming calls read "new-drop" directly and the
                // "follow" choice does not come back on its own.
                AppSettings.getInstance().putString2("roamingaction", "new-drop"); // default to drop when roaming
                return "new-drop";
            } else {
                return callAction;
            }
        }
        callAction = AppSettings.getInstance().getString("normalaction");
        return callAction;
    }

    /**
     * Determine the call info using various conditions.
     */
    public static synchronized CallInfo getCallInfo(Context context, Realm realm, String message) {
        // The hidden check runs before the cache lookup so that every hidden caller shares the
        // single key below.
        boolean bPrivate = CallNumberUtils.isHiddenNumber(message, CallNumberUtils.PhoneNumberType.CALL);
        // private numbers share one cache key
        String key = bPrivate ? "private_number" : message;

        CallInfo cachedInfo = CallInfoCache.get(key);
        if (cachedInfo != null) {
            return cachedInfo;
        }

        CallInfo callInfo = new CallInfo();
        // Only this top-level info gets the normalized number. The per-source drafts built below
        // keep the raw message, and prefix matching in applyCustomDbInfo compares against that raw
        // text.
        callInfo.number = CallNumberUtils.normalizeNumber(message);
        boolean isRoaming = NetworkUtils.isRoaming(context);
        // For hidden numbers only the number is filled here, with no type, e164 or block flag;
        // checkPrivateNumber decides blocking later.
        if (bPrivate) {
            CallInfoCache.put(key, callInfo);
            return callInfo;
        } else {
            String e164 = CallNumberUtils.toE164(message);
            callInfo.e164 = e164;
            // Each source fills its own draft CallInfo, so the branches below can weigh the
            // results against each other instead of letting one lookup overwrite another.
            CallInfo customInfo = new CallInfo();
            customInfo.number = message;
            customInfo.e164 = e164;
            applyCustomDbInfo(realm, customInfo, isRoaming);

            CallInfo contactInfo = new CallInfo();
            contactInfo.number = message;
            contactInfo.e164 = e164;
            try {
                Pair<Long, String> contact = ContactLookup.lookupContact(message);
                if (contact.first != null) {
                    contactInfo.type = CallInfo.BlockReason.CONTACT;
                    contactInfo.contacted = true;
                    contactInfo.contactId = contact.first;
                    contactInfo.name = contact.second;
                }
            } catch (Exception e) {
                // contacts not readable (no permission): the caller is not taken as a contact
            }

            CallInfo spamInfo = new CallInfo();
            spamInfo.number = message;
            spamInfo.e164 = e164;
            applyWelmeRaInfo(realm, spamInfo);

            // Block-all applies when the temporary flag is set, when "blockAll" is "all", or when
            // it is "inRoam" and the device is roaming.
            boolean isBlockAll = AppSettings.getInstance().getBool("blockAllTemp")
                    || "all".equals(AppSettings.getInstance().getString("blockAll"))
                    || ("inRoam".equals(AppSettings.getInstance().getString("blockAll"))
                    && NetworkUtils.isRoaming(context));

            // check contact whitelist
            if (contactInfo.type == CallInfo.BlockReason.CONTACT && AppSettings.getInstance().getBool("ignoreContact")) {
                // The contact branch only takes effect with "ignoreContact" on, and it wins even
                // over block-all, because isBlockAll is not applied here. Without that setting, a
                // contact falls through to the list and spam checks like any other number.
                callInfo.type = CallInfo.BlockReason.CONTACT;
            }
            // custom whitelist
            else if (customInfo.type == CallInfo.BlockReason.CUSTOM_WHITE_LIST
                    || (isRoaming && customInfo.type == CallInfo.BlockReason.CUSTOM_ROAM_WHITELIST)) {
                callInfo = customInfo;
            }
            // custom blocklist
            else if (customInfo.type == CallInfo.BlockReason.CUSTOM_BLOCK_LIST) {
                // shouldBlock is already true from applyCustomDbInfo; block-all only changes the
                // reported reason.
                if (isBlockAll) {
                    customInfo.type = CallInfo.BlockReason.BLOCK_ALL;
                }
                callInfo = customInfo;
            }
            // not on the whitelist or blacklist
            else {
                if (AppInfo.isHotlistEnabled()) {
                    CallInfo hotlistInfo = new CallInfo();
                    hotlistInfo.number = message;
                    hotlistInfo.e164 = e164;

                    if (applyHotlistInfo(realm, hotlistInfo)) { // whitelists and blacklists still have precedence
                        spamInfo = hotlistInfo;
                    }
                }
                // With block-all on, the call is blocked even when the spam table and hotlist
                // found nothing, but any name and category they found are kept.
                callInfo = spamInfo;
                if (isBlockAll) {
                    callInfo.shouldBlock = true;
                    callInfo.type = CallInfo.BlockReason.BLOCK_ALL;
                }
            }

            // Contact details are copied onto whichever draft was chosen, so a blocked number can
            // still show as a known contact.
            callInfo.contacted = contactInfo.contacted;
            callInfo.contactId = contactInfo.contactId;
            // A contact with a non-empty name returns here, and the contact name replaces any list
            // or spam name. The chosen type and shouldBlock stay as decided.
            if (callInfo.contacted && !TextUtils.isEmpty(contactInfo.name)) {
                callInfo.name = contactInfo.name;
                CallInfoCache.put(key, callInfo);
                return callInfo;
            }

            // skip the following if the info from the previous step can block
            if (callInfo.shouldBlock || callInfo.type != CallInfo.BlockReason.NONE) {
                CallInfoCache.put(key, callInfo);
                return callInfo;
            }

            // Tags from NumberInfo only supply a name, a category and a type; nothing in this
            // section sets shouldBlock, so a tagged number is shown but not blocked here.
            NumberInfo numberInfo = null;
            if (realm != null) {
                numberInfo = realm.where(NumberInfo.class).equalTo("e164", e164).findFirst();
            } else {
                CrashlyticsLog.logDebug("CallEventUtils", "[getCallInfo] null realm object");
            }

            if (numberInfo != null) {
                callInfo.name = numberInfo.getDisplayName(false);
                callInfo.category = numberInfo.getDisplayCategory();

                // A user tag overrides a server tag. A userTagType of -1 is skipped, 0 gives
                // USER_TAG_SPAM and any other value gives USER_TAG. Server categories 0 and 4 are
                // skipped, 1 gives SERVER_TAG_SPAM and any other value gives SERVER_TAG.
                if (numberInfo.realmGet$userTag() != null && numberInfo.realmGet$userTag().realmGet$userTagType() != -1) {
                    if (numberInfo.realmGet$userTag().realmGet$userTagType() == 0) {
                        callInfo.type = CallInfo.BlockReason.USER_TAG_SPAM;
                    } else {
                        callInfo.type = CallInfo.BlockReason.USER_TAG;
                    }
                } else if (numberInfo.realmGet$serverTag() != null && numberInfo.realmGet$serverTag().realmGet$category() != 0 && numberInfo.realmGet$serverTag().realmGet$category() != 4) {
                    if (numberInfo.realmGet$serverTag().realmGet$category() == 1) {
                        callInfo.type = CallInfo.BlockReason.SERVER_TAG_SPAM;
                    } else {
                        callInfo.type = CallInfo.BlockReason.SERVER_TAG;
                    }
                }
            }
        }

        CallInfoCache.put(key, callInfo);
        return callInfo;
    }

    public static boolean applyCustomDbInfo(Realm realm, CallInfo callInfo, boolean isRoaming) {
        if (realm == null) {
            CrashlyticsLog.logDebug("CallEventUtils", "[getInfoFromCustomDb] null realm object");
            return false;
        }
        // The query returns the exact e164 row plus every row ending in "*", which are prefix
        // entries. The loop then drops prefix rows that do not match the number.
        RealmResults<CustomNumber> customRes = realm.where(CustomNumber.class)
                .equalTo("e164", callInfo.e164).or()
                .endsWith("e164", "*")
                .findAll();
        // The return value only says whether the query found rows; it is still true when every row
        // was a non-matching prefix. getCallInfo ignores it and reads the type instead.
        if (customRes.size() <= 0) return false;

        for (CustomNumber customNumber : customRes) {
            String e164 = customNumber.realmGet$e164();
            if (e164.endsWith("*")) { // is a prefix
                // The trailing "*" is cut off and the rest must start the raw number. For example,
                // the entry "0800*" gives the prefix "0800", which matches "0800123456".
                if (!callInfo.number.startsWith(e164.substring(0, e164.length() - 1))) {
                    continue;
                }
            }

            // Rows are taken in query order. A whitelist (-2) or roaming-whitelist (-3) row stops
            // the loop, while a blocklist (-1) row does not, so a later whitelist row still
            // overrides it. Other category values are ignored.
            if (customNumber.realmGet$mainCategory() == -2) {
                callInfo.shouldBlock = false;
                callInfo.type = CallInfo.BlockReason.CUSTOM_WHITE_LIST;
                callInfo.name = customNumber.getDisplayName(true);
                callInfo.category = MyApplication.getContext().getString(R.string.bl_settings_white_list);
                break;
            } else if (customNumber.realmGet$mainCategory() == -3) {
                // When not roaming and an earlier blocklist row already set the type, this row
                // changes nothing, yet the loop still stops, so the block stands. With the type
                // still NONE, the roaming whitelist is recorded even when not roaming, and
                // getCallInfo then ignores it.
                if (isRoaming || callInfo.type == CallInfo.BlockReason.NONE) {
                    callInfo.shouldBlock = false;
                    callInfo.type = CallInfo.BlockReason.CUSTOM_ROAM_WHITELIST;
                    callInfo.name = customNumber.getDisplayName(true);
                    callInfo.category = MyApplication.getContext().getString(R.string.bl_settings_whitelist_in_roam);
                }
                break;
            } else if (customNumber.realmGet$mainCategory() == -1) {
                callInfo.shouldBlock = true;
                callInfo.type = CallInfo.BlockReason.CUSTOM_BLOCK_LIST;
                callInfo.name = customNumber.getDisplayName(true);
                callInfo.category = MyApplication.getContext().getString(R.string.block_history_reason_black_list);
            }
        }
        return true;
    }

    public static boolean applyHotlistInfo(Realm realm, CallInfo callInfo) {
        // The hotlist is consulted only when the app is activated or the hotlist is unlocked;
        // otherwise there is never a hit.
        if (DeviceEnvironment.isAppActivated() || HotlistAccess.isUnlocked()) {
            if (realm == null) {
                CrashlyticsLog.logDebug("CallEventUtils", "[getInfoFromHotlist] null realm object");
                return false;
            }
            RealTimeSpamNumber realTimeSpamNumber = realm.where(RealTimeSpamNumber.class)
                    .equalTo("e164", callInfo.e164)
                    .findFirst();
            if (realTimeSpamNumber != null) {
                callInfo.type = CallInfo.BlockReason.HOTLIST;
                callInfo.name = realTimeSpamNumber.realmGet$name();
                // A hit always sets the HOTLIST type and name, but it blocks only with
                // "enableRealTimeProtect" on. getCallInfo uses the true return to replace the spam
                // result even when the hit does not block.
                callInfo.shouldBlock = AppSettings.getInstance().getBool("enableRealTimeProtect");
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    public static boolean applyWelmeRaInfo(Realm realm, CallInfo callInfo) {
        if (realm == null) {
            CrashlyticsLog.logDebug("CallEventUtils", "[getInfoFromWelmeRa] null realm object");
            return false;
        }
        RealmResults<SpamNumber> spamResult = realm.where(SpamNumber.class)
                .equalTo("e164", callInfo.e164)
                .findAll();
        if (spamResult.size() <= 0) {
            return false;
        }

        int[] categoryList = null;
        int[] companyCategoryList = null;
        // Each filter string becomes a list of ids: an empty setting gives an empty array, "*"
        // leaves the list null, and "3,7" gives {3, 7}. A non-numeric entry makes parseInt throw
        // NumberFormatException, which propagates out of this method and out of getCallInfo.
        String catString = AppSettings.getInstance().getString("filtercatstring");
        if (TextUtils.isEmpty(catString)) {
            categoryList = new int[0];
        } else {
            if (!catString.equals("*")) {
                String[] cats = AppSettings.getInstance().getString("filtercatstring").split(",");
                categoryList = new int[cats.length];
                for (int i = 0; i < cats.length; ++i) {
                    categoryList[i] = Integer.parseInt(cats[i]);
                }
            }
        }
        catString = AppSettings.getInstance().getString("filterccatstring");
        if (TextUtils.isEmpty(catString)) {
            companyCategoryList = new int[0];
        } else {
            if (!catString.equals("*")) {
                String[] cats = AppSettings.getInstance().getString("filterccatstring").split(",");
                companyCategoryList = new int[cats.length];
                for (int i = 0; i < cats.length; ++i) {
                    companyCategoryList[i] = Integer.parseInt(cats[i]);
                }
            }
        }

        int levelFilter = 0;
        // spamFilterLevel sets the highest row level that can block: 3 gives 1, 2 gives 3, and 1
        // or any other value gives 99. For a row of level 2, setting 3 does not block (2 > 1)
        // while setting 2 does (2 <= 3).
        switch (AppSettings.getInstance().getInt("spamFilterLevel")) {
            case 3:
                levelFilter = 1;
                break;
            case 2:
                levelFilter = 3;
                break;
            case 1:
                levelFilter = 99;
                break;
            default:
                levelFilter = 99;
                break;
        }

        // Each matching row overwrites shouldBlock, name, type and category, so when several rows
        // share an e164, the last row returned decides.
        for (SpamNumber spamNumber : spamResult) {
            // a null list ("*") matches nothing, an empty list matches everything
            boolean isInList = false;
            if (categoryList != null) {
                if (categoryList.length == 0) {
                    isInList = true;
                } else {
                    for (int typeId : categoryList) {
                        if (typeId == spamNumber.realmGet$mainCategory()) {
                            isInList = true;
                            break;
                        }
                    }
                }
            }

            boolean isInCompanyList = false;
            if (companyCategoryList != null) {
                if (companyCategoryList.length == 0) {
                    isInCompanyList = true;
                } else {
                    for (int typeId : companyCategoryList) {
                        if (typeId == spamNumber.realmGet$companyCategory()) {
                            isInCompanyList = true;
                            break;
                        }
                    }
                }
            }

            // All three conditions must hold, so a null category list (from "*") keeps this false
            // for every row.
            callInfo.shouldBlock = isInCompanyList && isInList && spamNumber.realmGet$level() <= levelFilter;
            callInfo.name = spamNumber.realmGet$name();
            callInfo.type = CallInfo.BlockReason.SPAM_DB; // for any welmeRa match

            // get corporation category name (Real Estate, Service ...)
            CompanyCategory companyCat = realm.where(CompanyCategory.class)
                    .equalTo("id", spamNumber.realmGet$companyCategory())
                    .findFirst();
            if (companyCat != null) {
                callInfo.category = companyCat.realmGet$name();
            } else {
                callInfo.category = "";
            }
        }

        // The loop ran at least once and set the type to SPAM_DB, so the block-list test is false
        // here. Blocking therefore rests on "enableWelmeRaProtect"; with it off, the match is
        // still reported with its name and category.
        callInfo.shouldBlock = callInfo.shouldBlock && (callInfo.type == CallInfo.BlockReason.CUSTOM_BLOCK_LIST || AppSettings.getInstance().getBool("enableWelmeRaProtect"));
        return true;
    }

    public static void blockIddNumber(CallInfo callInfo) {
        if (AppSettings.getInstance().getBool("idd_block")) {
            callInfo.shouldBlock = true;
            callInfo.type = CallInfo.BlockReason.IDD_NUMBER;
        }
        // iddChecked is set even when "idd_block" is off, so applyIddCheck does not test the same
        // info again.
        callInfo.iddChecked = true;
    }


    /**
     * Marks the call as an IDD number if it is not already blocked or whitelisted
     * and has not been checked yet.
     */
    public static void applyIddCheck(CallInfo callInfo, String message) {
        // Anything already blocking or on the custom white list keeps its result; the IDD rule can
        // only add a block, never lift one.
        if (callInfo.shouldBlock || callInfo.type == CallInfo.BlockReason.CUSTOM_WHITE_LIST) {
            return;
        }
        // Contacts are exempt from the IDD rule only under the same "ignoreContact" setting that
        // getCallInfo uses to let them through.
        if (callInfo.type == CallInfo.BlockReason.CONTACT && AppSettings.getInstance().getBool("ignoreContact")) {
            return;
        }
        if (!callInfo.iddChecked && CallNumberUtils.isIddNumber(message)) {
            blockIddNumber(callInfo);
        }
    }

    /**
     * Fill the call info of a private number and decide whether to block it.
     */
    public static void applyPrivateNumberBlock(Context context, CallInfo callInfo, boolean isRoaming) {
        long curTime = System.currentTimeMillis();

        // Block-all ("blockAllTemp", or "blockAll" equal to "all") always wins. Next comes
        // "inRoam" while roaming. Only after that does "blockprivate" apply: 0 never blocks, 1
        // always blocks, 2 follows the time window, and any other value does not block.
        if (!AppSettings.getInstance().getBool("blockAllTemp")
                && !AppSettings.getInstance().getString("blockAll").equals("all")) {
            if (AppSettings.getInstance().getString("blockAll").equals("inRoam") && isRoaming) {
                callInfo.shouldBlock = true;
                callInfo.type = CallInfo.BlockReason.BLOCK_ALL;
            } else {
                boolean block = false;
                int switchPrivate = AppSettings.getInstance().getInt("blockprivate");
                switch (switchPrivate) {
                    case 0:
                        break;
                    case 1:
                        block = true;
                        break;
                    case 2:
                        block = isInPrivateBlockPeriod();
                        break;
                }

                if (block) {
                    // With "allowempty2" on, a hidden call gets through when another hidden call
                    // came less than 120000 ms before. For example, a last call at 10:00:00 and a
                    // new one at 10:01:30 is 90000 ms apart, so it is allowed.
                    if (!AppSettings.getInstance().getBool("allowempty2")) {
                        callInfo.shouldBlock = true;
                        callInfo.type = CallInfo.BlockReason.PRIVATE_NUMBER;
                    } else {
                        // only block when the previous call without a number
                        // was at least two minutes ago
                        if (curTime - AppSettings.getInstance().getLong("lastempty") >= 120000L) {
                            callInfo.shouldBlock = true;
                            callInfo.type = CallInfo.BlockReason.PRIVATE_NUMBER;
                        }
                    }
                }
            }
        } else {
            callInfo.shouldBlock = true;
            callInfo.type = CallInfo.BlockReason.BLOCK_ALL;
        }
        // "lastempty" is updated on every hidden call, blocked or not. So with "allowempty2" on,
        // calls at 0 s, 90 s and 180 s give block, allow, allow, because each gap is measured from
        // the call just before.
        AppSettings.getInstance().putLong2("lastempty", curTime);

        callInfo.name = context.getString(R.string.calldialog_private_number);
        callInfo.e164 = "";
        // Setting hidden makes checkPrivateNumber skip this info afterwards, so the two-minute
        // timestamp is not updated twice for one call.
        callInfo.hidden = true;
    }

    public static void checkPrivateNumber(Context context, CallInfo callInfo, String message) {
        // Runs only for hidden numbers whose info has not yet been through
        // applyPrivateNumberBlock.
        if (callInfo.hidden || !CallNumberUtils.isHiddenNumber(message, CallNumberUtils.PhoneNumberType.CALL)) {
            return;
        }
        applyPrivateNumberBlock(context, callInfo, NetworkUtils.isRoaming(context));
    }

    /**
     * Accept the call through a simulated headset button, or drop it when that is not supported.
     */
    public static boolean performAcceptDropHeadset(Context context) {
        // When SdkVersion.isNonHtcPreLollipop() is false, the call is dropped instead.
        // "normalaction" is then stored as "new-drop", even when this path was reached through the
        // roaming action.
        if (!SdkVersion.isNonHtcPreLollipop()) {
            boolean alternateEndCall = performDrop(context);
            AppSettings.getInstance().putString2("normalaction", "new-drop");
            return alternateEndCall;
        } else {
            try {
                // Simulate a press of the headset button.
                Intent accept = new Intent(Intent.ACTION_MEDIA_BUTTON);
                // A headset-button press needs a key-down followed by a key-up, sent as two
                // separate ordered broadcasts that only receivers holding CALL_PRIVILEGED may get.
                KeyEvent evt = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
                accept.putExtra(Intent.EXTRA_KEY_EVENT, evt);
                context.sendOrderedBroadcast(accept, "android.permission.CALL_PRIVILEGED");
                Intent accept2 = new Intent(Intent.ACTION_MEDIA_BUTTON);
                evt = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
                accept2.putExtra(Intent.EXTRA_KEY_EVENT, evt);
                context.sendOrderedBroadcast(accept2, "android.permission.CALL_PRIVILEGED");
                // This branch returns true whether or not the broadcasts succeeded; an exception
                // is only logged.
                AppSettings.getInstance().putBoolean2("accepted", true);
            } catch (Exception e) {
                LogWriter.getInstance().writeLog(TAG, "[performAcceptDropHeadset] hs-accept-drop failed: " + e);
                e.printStackTrace();
            }
        }
        return true;
    }

    public static boolean performDrop(final Context ctx) {
        // The short-circuit ORs try the methods in this order and stop at the first that reports
        // success, so the notification button is used only after all three API routes fail.
        boolean ended = (endCallTelecom(ctx) || endCallReflectionNew(ctx) || endCallReflectionOld(ctx))
                || clickNotificationAction();
        return ended;
    }

    @TargetApi(19)
    public static boolean clickNotificationAction() {
        // Needs notification-listener access and a non-null list from StatusBarMonitor; without
        // either, it returns false with no attempt made.
        if (PermissionHelper.isNotificationListenerEnabled(MyApplication.getContext()) && StatusBarMonitor.getInstance().getActiveNotifications() != null) {
            List<String> refuseCallsButtonTitles = DeviceSupport.INSTANCE.getCallEndKeywords();
            for (StatusBarNotification sbn : StatusBarMonitor.getInstance().getActiveNotifications()) {
                if (sbn.getNotification().actions == null) {
                    continue;
                }
                for (Notification.Action act : sbn.getNotification().actions) {
                    for (String title : refuseCallsButtonTitles) {
                        // Action titles are matched case-insensitively against the device's
                        // end-call keywords. The first match whose PendingIntent sends counts as
                        // success, while a cancelled intent lets the search go on.
                        if (act.title != null && title.equalsIgnoreCase(act.title.toString())) {
                            try {
                                act.actionIntent.send();
                                return true;
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public static boolean endCallTelecom(Context context) {
        // When ending calls is restricted on this SDK, both this path and endCallReflectionOld
        // give up at once.
        if (SdkVersion.isEndCallRestricted())
            return false;

        // TelecomManager.endCall needs ANSWER_PHONE_CALLS and a supporting SDK; its own boolean
        // result is returned.
        if (SdkVersion.supportsTelecomEndCall() && PermissionHelper.isPermissionGranted(Manifest.permission.ANSWER_PHONE_CALLS)) {
            TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (tm != null) {
                if (tm.endCall()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Try to drop the call through the hidden TelephonyManager.getITelephony method.
     *
     * @return {@code true} if call is dropped.
     */
    public static boolean endCallReflectionNew(Context context) {
        boolean ret = false;
        if (!SdkVersion.supportsGetITelephony())
            return false;

        try {
            AppLogger.logDebug(TAG, "[performEndCallNew]");

            // getITelephony is a non-public method on TelephonyManager, so it is made accessible
            // before being invoked on the system service. The returned binder interface's endCall
            // result becomes the return value.
            Method methodGetITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
            methodGetITelephony.setAccessible(true);
            TelephonyManager telephonyService = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            Object ITelephony = methodGetITelephony.invoke(telephonyService);
            ret = (Boolean) ITelephony.getClass().getMethod("endCall").invoke(ITelephony);

        } catch (Exception | Error e) {
            LogWriter.getInstance().writeLog(TAG, "[performEndCallNew] e:" + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return ret;
    }

    /**
     * Try to drop the call through the ITelephony stub obtained from ServiceManager.
     *
     * @return {@code true} if call is dropped.
     */
    public static boolean endCallReflectionOld(Context context) {
        if (SdkVersion.isEndCallRestricted())
            return false;

        boolean isSuccess = false;
        try {
            Class<?> c = Class.forName("android.os.ServiceManager");
            Method m = c.getMethod("getService", String.class);
            // The "phone1" service is tried first, with "phone" as the fallback when it is not
            // registered.
            Object b = m.invoke(null, "phone1");

            if (b == null) {
                b = m.invoke(null, "phone");
            }

            c = Class.forName("com.android.internal.telephony.ITelephony");
            Class<?> stubClass = null;
            // Stub is the nested class of ITelephony; its asInterface turns the raw binder into an
            // object whose endCall can be invoked.
            for (Class<?> clazz : c.getDeclaredClasses()) {
                if (clazz.getSimpleName().equals("Stub")) {
                    stubClass = clazz;
                    break;
                }
            }
            if (stubClass != null) {
                m = stubClass.getDeclaredMethod("asInterface",
                        Class.forName("android.os.IBinder"));
                b = m.invoke(null, b);

                if (b != null) {
                    Method endCallMethod = b.getClass().getMethod("endCall");
                    endCallMethod.setAccessible(true);
                    // The value endCall returns is not read, so success here means only that the
                    // call threw nothing.
                    endCallMethod.invoke(b);
                    isSuccess = true;
                } else {
                    LogWriter.getInstance().writeLog(TAG, "New code failed: Failed to retrieve ITelephony");
                }
            } else {
                LogWriter.getInstance().writeLog(TAG, "New code failed: Failed to retrieve ITelephonyStubClass");
            }

        } catch (ClassNotFoundException ex) {
            LogWriter.getInstance().writeLog(TAG, "[performEndCallOld] e:" + ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
        } catch (InvocationTargetException ex) {
            LogWriter.getInstance().writeLog(TAG, "[performEndCallOld] e:" + ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
        } catch (NoSuchMethodException ex) {
            LogWriter.getInstance().writeLog(TAG, "[performEndCallOld] e:" + ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
        } catch (IllegalAccessException ex) {
            LogWriter.getInstance().writeLog(TAG, "[performEndCallOld] e:" + ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        return isSuccess;
    }


    /**
     * Drop the incoming call after mute the ringer(of possible) if needed.
     */
    public static boolean performDelayedDrop(final Context ctx) {
        if (AppSettings.getInstance().getBool("delayBlock")) {
            try {
                // The sleep blocks the calling thread, which still holds the class lock when
                // reached through applyCallAction. An interrupt cuts the wait short and the drop
                // proceeds.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
        }

        // mute the ringer first
        if (!AppSettings.getInstance().getBool("nosilentonnew")) {
            muteRinger();
        }

        return performDrop(ctx);
    }

    public static void muteRinger() {
        // When notification-policy access is still needed, nothing is changed and "toggle" stays
        // unset, so restoreRinger will do nothing.
        if (PermissionHelper.needsNotificationPolicyAccess(MyApplication.getContext())) {
            return;
        }
        // When the silent mode set through ZenModeHelper succeeds, only "toggle" is set. No ringer
        // mode or volume is saved, and restoreRinger then also goes through ZenModeHelper.
        if (ZenModeHelper.applySilentMode(MyApplication.getContext(), true)) {
            AppSettings.getInstance().putBoolean2("toggle", true);
            return;
        }
        AudioManager am = MyApplication.getAudioManager();

        int ringerMode = am.getRingerMode();
        int ringerValue = am.getStreamVolume(AudioManager.STREAM_RING);

        // The previous mode, and the ring volume where the SDK allows it, are saved before
        // silencing so restoreRinger can put them back.
        if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
            AppSettings.getInstance().putInt2("ringermode", ringerMode);
            am.setRingerMode(AudioManager.RINGER_MODE_SILENT);

            if (SdkVersion.canChangeRingVolume()) {
                if (SdkVersion.mutesRingVolume()) {
                    AppSettings.getInstance().putInt2("ringvolume", ringerValue);
                    am.setStreamVolume(AudioManager.STREAM_RING, 0, AudioManager.FLAG_ALLOW_RINGER_MODES);
                }
            }

            AppSettings.getInstance().putBoolean2("toggle", true);
        } else {
            // Already silent: -1 marks that nothing was saved. "toggle" is not set on this branch,
            // so restoreRinger returns at once.
            AppSettings.getInstance().putInt2("ringermode", -1);
            AppSettings.getInstance().putInt2("ringvolume", -1);
        }
    }

    public static void restoreRinger() {
        // "toggle" is the contract with muteRinger: without it there is nothing to undo. Note the
        // early return below leaves "toggle" set when policy access is missing.
        if (!AppSettings.getInstance().getBool("toggle")) {
            return;
        }
        if (PermissionHelper.needsNotificationPolicyAccess(MyApplication.getContext())) {
            return;
        }
        if (ZenModeHelper.applySilentMode(MyApplication.getContext(), false)) {
            AppSettings.getInstance().putBoolean2("toggle", false);
            return;
        }

        // "toggle" is cleared before restoring, so a later call cannot apply the same saved values
        // twice.
        AppSettings.getInstance().putBoolean2("toggle", false);
        AudioManager am = MyApplication.getAudioManager();

        int ringerMode = AppSettings.getInstance().getInt("ringermode");
        int ringerValue = AppSettings.getInstance().getInt("ringvolume");

        // Each saved value is applied only when it is not -1 and is reset to -1 afterwards. The
        // volume is set only where the SDK allows ring volume changes.
        if (ringerValue != -1) {
            if (SdkVersion.canChangeRingVolume()) {
                am.setStreamVolume(AudioManager.STREAM_RING, ringerValue, AudioManager.FLAG_ALLOW_RINGER_MODES);
            }
            AppSettings.getInstance().putInt2("ringvolume", -1);
        }

        if (ringerMode != -1) {
            am.setRingerMode(ringerMode);
            AppSettings.getInstance().putInt2("ringermode", -1);
        }
    }

    public static void restoreVibrateOnly() {
        // Unlike restoreRinger, this leaves "ringermode" in settings and clears
        // "toggleVibrateOnly" even when nothing could be restored.
        if (!AppSettings.getInstance().getBool("toggleVibrateOnly")) {
            return;
        }
        AudioManager am = MyApplication.getAudioManager();
        int ringerMode = AppSettings.getInstance().getInt("ringermode");
        if(am != null && ringerMode != -1) {
            am.setRingerMode(ringerMode);
        }
        AppSettings.getInstance().putBoolean2("toggleVibrateOnly", false);
    }

    public static void restoreRingerState() {
        // On SDKs that use Zen mode, ZenModeHelper undoes vibrate-only; otherwise the saved ringer
        // mode is reapplied.
        if(SdkVersion.usesZenMode()) {
            ZenModeHelper.toggleVibrateOnlyOff();
        } else {
            restoreVibrateOnly();
        }
    }

    /**
     * Wait for the phone app to be the top task, checking every 250ms.
     */
    public static void waitForPhoneProcess(Context context) {
        AppLogger.logInfo(TAG, "PREF_WAITPHONEPROCESS enabled");
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = new ArrayList<>();
        if (am != null) {
            // getRunningTasks(1) returns at most the top task. If the ActivityManager is missing,
            // the list stays empty and the method returns, so am is non-null inside the loop.
            taskInfo = am.getRunningTasks(1);
        }

        if (taskInfo.size() <= 0) {
            return;
        }

        int skippedChecks = 0;
        try {
            // wait until app is com.android.phone
            while (!(taskInfo.get(0).baseActivity.getPackageName().equals("com.android.phone"))) {
                skippedChecks++;
                Thread.sleep(250);
                taskInfo = am.getRunningTasks(1);

                if (skippedChecks > 20) {
                    AppLogger.logWarning(TAG, "phone process wait timed out!");
                    break;
                }
            }
        } catch (InterruptedException e) {
            AppLogger.logError(TAG, "[CallEventUtils][waitForPhoneInterface] InterruptedException : " + e.toString());
        } catch (IndexOutOfBoundsException ex) {
            AppLogger.logError(TAG, "[CallEventUtils][waitForPhoneInterface] IndexOutOfBoundsException : " + ex.toString());
        }

        AppLogger.logInfo(TAG, "PREF_WAITPHONEPROCESS continue");
    }
}
