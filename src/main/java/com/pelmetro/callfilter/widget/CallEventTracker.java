/*
 * Builds analytics events for blocked and incoming calls by looking a phone number up in three
 * Realm tables (SpamNumber, RealTimeSpamNumber and NumberInfo, each matched on its e164 field) and
 * folding the results into a Bundle of contact, spam, name, source, type, duration and page
 * values. Each track method does that lookup inside a Single on RealmHelper's executor, opens and
 * closes its own Realm, and passes the Bundle to Analytics.logPurchaseEvent on success. The three
 * block variants differ only in where the number, the contact flag, the duration and the page come
 * from. registerCallListener attaches a one-shot listener to one of two call buses, chosen by an
 * SdkVersion check, which reports the next incoming call and then detaches itself.
 */
package com.pelmetro.callfilter.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelmetro.callfilter.util.CallInfo;

import app.analytics.Analytics;
import bus.CallInfoBus;
import app.compat.CrashlyticsLog;
import app.compat.SdkVersion;
import app.data.CallEventBus;
import app.data.CallEventSource;
import app.data.NumberInfo;
import app.data.RealTimeSpamNumber;
import app.data.RealmHelper;
import app.data.SpamNumber;

import io.realm.Realm;

import java.util.concurrent.Callable;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shared through InstanceHolder. Within this class the two listener fields are its only
 * per-instance state, and each is non-null only while its listener waits for an event.
 */
public class CallEventTracker {
    /**
     * Maps the screen a block came from to the page value sent with the event. CallLog and
     * CallLogPicker share the same name, so analytics cannot tell those two apart.
     */
    public enum Page {
        CED("call_end"),
        CallLog("in_app"),
        CallLogPicker("in_app");

        public String pageName;

        Page(String name) {
            this.pageName = name;
        }

        public String getPageName() {
            return pageName;
        }
    }

    /**
     * The instance is built when this nested class is first initialised, on its first access, so
     * creation is lazy and needs no locking.
     */
    public static class InstanceHolder {
        public static volatile CallEventTracker instance = new CallEventTracker();

        public static CallEventTracker getInstance() {
            return instance;
        }
    }

    /**
     * Set while a one-shot listener waits on CallEventBus. The listener clears it after the first
     * event, which lets registerCallListener attach a new one.
     */
    public CallEventSource.Listener changeCallback;
    /**
     * Same role as changeCallback, but for the CallInfoBus path.
     */
    public CallInfoBus.CallInfoListener callInfoCallback;

    public static CallEventTracker getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Logs a Block_Number event for a call described by CallInfo. The contact flag comes straight
     * from callInfo.contacted and the page is always the CED name. The method returns at once, and
     * the lookup and logging happen later on the Realm executor.
     */
    public void trackBlockedCall(final Context context, final CallInfo callInfo) {
        // The inner subscribeOn, nearest this source, picks the thread, so the callable runs on
        // RealmHelper's executor. The outer mainThread subscribeOn only moves the subscribe call
        // itself. No observeOn follows, so onSuccess also runs on the executor thread.
        Single.fromCallable(new Callable<Bundle>() {
            @Override
            public Bundle call() throws Exception {
                Bundle bundle = new Bundle();

                // A null Realm ends the Single with an exception. onError swallows it, so no event
                // is sent.
                Realm realm = RealmHelper.openRealm();
                if (realm == null) {
                    CrashlyticsLog.logDebug("TrackNumberHelper", "[asyncTrackBlockNumber] null realm object");
                    throw new Exception();
                }

                // All three lookups use the same e164 key. findFirst gives null when no row
                // matches, and every later check treats null as not found.
                SpamNumber whoscallNumberInfo = realm.where(SpamNumber.class)
                        .equalTo("e164", callInfo.e164)
                        .findFirst();
                RealTimeSpamNumber realtimeNumberInfo = realm.where(RealTimeSpamNumber.class)
                        .equalTo("e164", callInfo.e164)
                        .findFirst();
                NumberInfo numberInfo = realm.where(NumberInfo.class)
                        .equalTo("e164", callInfo.e164)
                        .findFirst();
                boolean isContact = callInfo.contacted;
                // Server spam needs a NumberInfo row that has a server tag with category 1. A
                // missing row or a missing tag counts as not spam.
                boolean isServerSpam = (numberInfo != null
                        && numberInfo.realmGet$serverTag() != null
                        && numberInfo.realmGet$serverTag().realmGet$category() == 1);
                // One source flagging the number is enough to mark it spam.
                boolean isSpam = realtimeNumberInfo != null || whoscallNumberInfo != null || isServerSpam;
                // The name flag is true if either the stored number info or the hotlist row
                // carries a non-empty name.
                boolean hasName = hasNameInfo(numberInfo) || hasHotlistName(realtimeNumberInfo);
                String spamSource = null, spamType = null;
                if (isSpam) {
                    // Sources are checked in the order hotlist, offline_db, whoscall. A number
                    // found in both RealTimeSpamNumber and SpamNumber yields hotlist, and whoscall
                    // is reached only when isServerSpam alone made isSpam true.
                    spamSource = (realtimeNumberInfo != null) ? "hotlist" :
                            (whoscallNumberInfo != null) ? "offline_db" : "whoscall";
                    // The type is taken from the server tag's source category whenever a tag
                    // exists, even when the spam verdict itself came from the hotlist or the
                    // offline table.
                    spamType = (numberInfo != null && numberInfo.realmGet$serverTag() != null)
                            ? numberInfo.realmGet$serverTag().realmGet$sourceCategory() : null;
                }
                // -1 stands for an unknown duration. Only a pending call supplies its elapsed
                // value.
                long duration = -1;
                if (callInfo.pending) {
                    duration = callInfo.elapsed;
                }

                bundle.putBoolean("contact", isContact);
                bundle.putBoolean("spam", isSpam);
                bundle.putBoolean("name", hasName);
                // spamSource stays null for numbers that are not spam, so the spam_source key is
                // left out rather than written empty.
                if (!TextUtils.isEmpty(spamSource)) {
                    // whoscall, hotlist, local DB
                    bundle.putString("spam_source", spamSource);
                }
                // A null or empty source category likewise leaves spam_type out.
                if (!TextUtils.isEmpty(spamType)) {
                    bundle.putString("spam_type", spamType);
                }
                bundle.putLong("duration", duration);
                bundle.putString("page", Page.CED.getPageName());

                // Runs after every value has been copied from the Realm objects into the Bundle,
                // because those managed objects cannot be read once their Realm is closed.
                realm.close();
                return bundle;
            }
        })
                .subscribeOn(Schedulers.from(RealmHelper.getExecutor()))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Bundle>() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        // All three block methods send their Bundle under this one event name.
                        Analytics.logPurchaseEvent(context, "Block_Number", bundle);
                    }

                    // Failures, including the null-Realm exception, stop here with no retry and no
                    // further log, so the event is simply skipped.
                    @Override
                    public void onError(Throwable error) {
                    }
                });
    }

    /**
     * Same pipeline as trackBlockedCall, but for a call-log row. The number is record.label, and
     * the page is added only when it is not null.
     */
    public void trackBlockNumber(final Context context, final CallLogLoader.CallLogRecord record, final Page page) {
        Single.fromCallable(new Callable<Bundle>() {
            @Override
            public Bundle call() throws Exception {
                Bundle bundle = new Bundle();

                Realm realm = RealmHelper.openRealm();
                if (realm == null) {
                    CrashlyticsLog.logDebug("TrackNumberHelper", "[asyncTrackBlockNumber] null realm object");
                    throw new Exception();
                }

                SpamNumber whoscallNumberInfo = realm.where(SpamNumber.class)
                        .equalTo("e164", record.label)
                        .findFirst();
                RealTimeSpamNumber realtimeNumberInfo = realm.where(RealTimeSpamNumber.class)
                        .equalTo("e164", record.label)
                        .findFirst();
                NumberInfo numberInfo = realm.where(NumberInfo.class)
                        .equalTo("e164", record.label)
                        .findFirst();
                // The contact flag comes from the record's count field alone, not from any Realm
                // data.
                boolean isContact = record.count == 3;
                boolean isServerSpam = (numberInfo != null
                        && numberInfo.realmGet$serverTag() != null
                        && numberInfo.realmGet$serverTag().realmGet$category() == 1);

                boolean isSpam = realtimeNumberInfo != null || whoscallNumberInfo != null || isServerSpam;
                boolean hasName = hasNameInfo(numberInfo) || hasHotlistName(realtimeNumberInfo);
                String spamSource = null, spamType = null;
                if (isSpam) {
                    spamSource = (realtimeNumberInfo != null) ? "hotlist" :
                            (whoscallNumberInfo != null) ? "offline_db" : "whoscall";
                    spamType = (numberInfo != null && numberInfo.realmGet$serverTag() != null)
                            ? numberInfo.realmGet$serverTag().realmGet$sourceCategory() : null;
                }
                // The duration key gets the record's lastUpdateTime as it stands, not a call
                // length worked out here.
                long duration = record.lastUpdateTime;

                bundle.putBoolean("contact", isContact);
                bundle.putBoolean("spam", isSpam);
                bundle.putBoolean("name", hasName);
                if (!TextUtils.isEmpty(spamSource)) {
                    // whoscall, hotlist, local DB
                    bundle.putString("spam_source", spamSource);
                }
                if (!TextUtils.isEmpty(spamType)) {
                    bundle.putString("spam_type", spamType);
                }
                bundle.putLong("duration", duration);
                // A null page leaves the key out entirely; no default is written.
                if (page != null) {
                    bundle.putString("page", page.getPageName());
                }

                realm.close();
                return bundle;
            }
        })
                .subscribeOn(Schedulers.from(RealmHelper.getExecutor()))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Bundle>() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        Analytics.logPurchaseEvent(context, "Block_Number", bundle);
                    }

                    @Override
                    public void onError(Throwable error) {
                    }
                });
    }

    /**
     * Variant for a bare number. The caller supplies the duration and the page, and the contact
     * flag is derived from the stored NumberInfo.
     */
    public void trackBlockNumberByNumber(final Context context, final String number, final long duration, final Page page) {
        Single.fromCallable(new Callable<Bundle>() {
            @Override
            public Bundle call() throws Exception {
                Bundle bundle = new Bundle();

                Realm realm = RealmHelper.openRealm();
                if (realm == null) {
                    CrashlyticsLog.logDebug("TrackNumberHelper", "[asyncTrackBlockNumber] null realm object");
                    throw new Exception();
                }

                SpamNumber whoscallNumberInfo = realm.where(SpamNumber.class)
                        .equalTo("e164", number)
                        .findFirst();
                RealTimeSpamNumber realtimeNumberInfo = realm.where(RealTimeSpamNumber.class)
                        .equalTo("e164", number)
                        .findFirst();
                NumberInfo numberInfo = realm.where(NumberInfo.class)
                        .equalTo("e164", number)
                        .findFirst();
                // A contact is a NumberInfo row with a non-zero contactId. No row, or a contactId
                // of 0, gives false.
                boolean isContact = numberInfo != null && numberInfo.realmGet$contactId() != 0;
                boolean isServerSpam = (numberInfo != null
                        && numberInfo.realmGet$serverTag() != null
                        && numberInfo.realmGet$serverTag().realmGet$category() == 1);

                boolean isSpam = realtimeNumberInfo != null || whoscallNumberInfo != null || isServerSpam;
                boolean hasName = hasNameInfo(numberInfo) || hasHotlistName(realtimeNumberInfo);
                String spamSource = null, spamType = null;
                if (isSpam) {
                    spamSource = (realtimeNumberInfo != null) ? "hotlist" :
                            (whoscallNumberInfo != null) ? "offline_db" : "whoscall";
                    spamType = (numberInfo != null && numberInfo.realmGet$serverTag() != null)
                            ? numberInfo.realmGet$serverTag().realmGet$sourceCategory() : null;
                }

                bundle.putBoolean("contact", isContact);
                bundle.putBoolean("spam", isSpam);
                bundle.putBoolean("name", hasName);
                if (!TextUtils.isEmpty(spamSource)) {
                    // whoscall, hotlist, local DB
                    bundle.putString("spam_source", spamSource);
                }
                if (!TextUtils.isEmpty(spamType)) {
                    bundle.putString("spam_type", spamType);
                }
                // The caller's value is written as given, without the -1 default that the
                // CallInfo-based methods use.
                bundle.putLong("duration", duration);
                if (page != null) {
                    bundle.putString("page", page.getPageName());
                }

                realm.close();
                return bundle;
            }
        })
                .subscribeOn(Schedulers.from(RealmHelper.getExecutor()))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Bundle>() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        Analytics.logPurchaseEvent(context, "Block_Number", bundle);
                    }

                    @Override
                    public void onError(Throwable error) {
                    }
                });
    }

    /**
     * Builds the same fields as trackBlockedCall but logs them as Incoming_Call and never adds a
     * page key. The one-shot listeners in registerCallListener call this method.
     */
    public void trackIncomingCall(final Context context, final CallInfo callInfo) {
        Single.fromCallable(new Callable<Bundle>() {
            @Override
            public Bundle call() throws Exception {
                Bundle bundle = new Bundle();

                Realm realm = RealmHelper.openRealm();
                if (realm == null) {
                    // Uses the same log tag as the block variants; only the message text differs.
                    CrashlyticsLog.logDebug("TrackNumberHelper", "[asyncTrackCallInfo] null realm object");
                    throw new Exception();
                }

                SpamNumber whoscallNumberInfo = realm.where(SpamNumber.class)
                        .equalTo("e164", callInfo.e164)
                        .findFirst();
                RealTimeSpamNumber realtimeNumberInfo = realm.where(RealTimeSpamNumber.class)
                        .equalTo("e164", callInfo.e164)
                        .findFirst();
                NumberInfo numberInfo = realm.where(NumberInfo.class)
                        .equalTo("e164", callInfo.e164)
                        .findFirst();
                boolean isContact = callInfo.contacted;
                boolean isServerSpam = (numberInfo != null
                        && numberInfo.realmGet$serverTag() != null
                        && numberInfo.realmGet$serverTag().realmGet$category() == 1);
                boolean isSpam = realtimeNumberInfo != null || whoscallNumberInfo != null || isServerSpam;
                boolean hasName = hasNameInfo(numberInfo) || hasHotlistName(realtimeNumberInfo);
                String spamSource = null, spamType = null;
                if (isSpam) {
                    spamSource = (realtimeNumberInfo != null) ? "hotlist" :
                            (whoscallNumberInfo != null) ? "offline_db" : "whoscall";
                    spamType = (numberInfo != null && numberInfo.realmGet$serverTag() != null)
                            ? numberInfo.realmGet$serverTag().realmGet$sourceCategory() : null;
                }
                long duration = -1;
                if (callInfo.pending) {
                    duration = callInfo.elapsed;
                }

                bundle.putBoolean("contact", isContact);
                bundle.putBoolean("spam", isSpam);
                bundle.putBoolean("name", hasName);
                if (!TextUtils.isEmpty(spamSource)) {
                    // whoscall, hotlist, local DB
                    bundle.putString("spam_source", spamSource);
                }
                if (!TextUtils.isEmpty(spamType)) {
                    bundle.putString("spam_type", spamType);
                }
                // Incoming calls carry no page key, unlike all three block methods.
                bundle.putLong("duration", duration);

                realm.close();
                return bundle;
            }
        })
                .subscribeOn(Schedulers.from(RealmHelper.getExecutor()))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Bundle>() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        // A separate event name keeps incoming calls counted apart from
                        // Block_Number.
                        Analytics.logPurchaseEvent(context, "Incoming_Call", bundle);
                    }

                    @Override
                    public void onError(Throwable error) {
                    }
                });
    }

    /**
     * True when the number has a non-empty contact name or a non-empty name on its server tag. A
     * null row, a missing tag or empty strings all give false.
     */
    public final boolean hasNameInfo(NumberInfo numberInfo) {
        if (numberInfo == null) {
            return false;
        }

        if (!TextUtils.isEmpty(numberInfo.realmGet$contactName())) {
            return true;
        }
        if (numberInfo.realmGet$serverTag() != null
                && !TextUtils.isEmpty(numberInfo.realmGet$serverTag().realmGet$name())) {
            return true;
        }

        return false;
    }

    /**
     * True only for a hotlist row with a non-empty name. This is the second, independent way for
     * the name flag to become true.
     */
    public final boolean hasHotlistName(RealTimeSpamNumber realtimeNumberInfo) {
        if (realtimeNumberInfo == null) {
            return false;
        }

        if (!TextUtils.isEmpty(realtimeNumberInfo.realmGet$name())) {
            return true;
        }
        return false;
    }

    /**
     * Arms a listener for exactly one call event on whichever bus the SDK check selects. Because
     * of the null checks, calling this again while a listener still waits does nothing. The
     * listener holds the given context until the event arrives.
     */
    public void registerCallListener(final Context context) {
        if (SdkVersion.isFeatureOneEnabled()) {
            if (changeCallback == null) {
                changeCallback = new CallEventSource.Listener() {
                    @Override
                    public void onCallEvent(CallEventSource.Event event) {
                        // A null event still uses up the listener. Nothing is tracked, but the
                        // listener is removed and its field cleared, so registration can happen
                        // again.
                        if (event != null) {
                            trackIncomingCall(context, event.getCallInfo());
                        }

                        // Removing the listener and clearing the field here makes it one-shot. If
                        // the field were left set, a later registerCallListener would see it and
                        // skip registration.
                        CallEventBus.getInstance().removeListener(changeCallback);
                        changeCallback = null;
                    }
                };
                CallEventBus.getInstance().addListener(changeCallback);
            }
        } else {
            // The CallInfoBus path receives the CallInfo directly instead of taking it from an
            // event.
            if (callInfoCallback == null) {
                callInfoCallback = new CallInfoBus.CallInfoListener() {
                    @Override
                    public void onCallInfo(CallInfo callInfo) {
                        if (callInfo != null) {
                            trackIncomingCall(context, callInfo);
                        }

                        CallInfoBus.getInstance().removeListener(callInfoCallback);
                        callInfoCallback = null;
                    }
                };
                CallInfoBus.getInstance().addListener(callInfoCallback);
            }
        }
    }
}
