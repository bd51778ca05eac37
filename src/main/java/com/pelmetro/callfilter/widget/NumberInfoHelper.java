/*
 * Refreshes caller information for phone numbers. It first looks a number up in the local
 * SpamNumber table, then falls back to a Whoscall SDK search. Results are stored as server tags
 * through RealmHelper, and the debounce bus gets "NumberInfoFound". Shared lists track numbers
 * completed, in progress, already given a contact-only update, and queued while more than three
 * searches run, plus per-number search error counts. reset clears the per-number history except
 * in-progress and queued work, and moves lastResetTime forward so that older tags count as
 * expired.
 */
package com.pelmetro.callfilter.widget;

import android.util.Pair;

import com.evberia.whoscallsdk.WCApiManager;
import com.evberia.whoscallsdk.object.WCSearchResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.util.NetworkUtils;

import app.compat.AppInfo;
import app.compat.CrashlyticsLog;

import com.pelmetro.callfilter.widget.rxbus.RxBus;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import app.data.NumberInfo;
import app.data.RealmHelper;
import app.data.SpamNumber;

public class NumberInfoHelper {
    public static class NumberInfoHelperHolder { // static nested class for singleton in thread-safe way
        public static volatile NumberInfoHelper sInstance = new NumberInfoHelper();

        public static NumberInfoHelper getInstance() {
            return sInstance;
        }
    }

    /**
     * Numbers handled since the last reset. refreshNumberInfo returns at once for these.
     */
    public List<String> completedNumbers = Collections.synchronizedList(new LinkedList<>());
    /**
     * Whoscall error count per number. Once it reaches 2, the server lookup is skipped until
     * reset.
     */
    public Map<String, Integer> attemptCounts = new HashMap<>();
    /**
     * Pending (name, number) pairs. processQueued takes the most recently added one first.
     */
    public List<Pair<String, String>> queuedRequests = Collections.synchronizedList(new LinkedList<>());
    public List<String> inProgressNumbers = Collections.synchronizedList(new ArrayList<>());
    /**
     * Numbers whose contact-only update was already requested since the last reset.
     */
    public List<String> retryNumbers = Collections.synchronizedList(new ArrayList<>());
    public Realm.Transaction.OnSuccess onSuccessCallback = null;
    public Action1<Boolean> onResultCallback = null;

    /**
     * Tags whose expire_ts is earlier than this count as expired.
     */
    public long lastResetTime = System.currentTimeMillis();

    public static NumberInfoHelper getInstance() {
        return NumberInfoHelperHolder.getInstance();
    }

    /**
     * The locale string is the language code, an underscore, then AppInfo.resolveRegion(). Both
     * outcomes store a tag, mark the number completed, free its in-progress slot and start at most
     * one queued request.
     */
    public final void queryWhoscall(String name, String number) {
        Locale locale = Locale.getDefault();
        String app_locale = locale.getLanguage() + "_" + AppInfo.resolveRegion();

        WCApiManager manager = WCApiManager.getInstance(MyApplication.getAppContext());
        manager.whoscallSearch(number, AppInfo.resolveRegion(), app_locale, new com.evberia.whoscallsdk.a.SearchCallback() {
            @Override
            public void onError(int code) {
                // no server tag
                Integer count = attemptCounts.get(number);

                // An error still records the error code as a tag, and it also counts toward the
                // two-attempt limit.
                if (count == null) {
                    count = 0;
                }
                attemptCounts.put(number, ++count);

                RealmHelper.asyncInsertOrUpdateServerTag(code, name, number, getOnSuccessCallback());

                if (!completedNumbers.contains(number)) {
                    completedNumbers.add(number);
                }
                inProgressNumbers.remove(number);
                processQueued();
            }

            @Override
            public void onResult(WCSearchResult wcSearchResult) {
                RealmHelper.asyncInsertOrUpdateServerTagFromSearchResult(wcSearchResult, name, number, getOnSuccessCallback());

                if (!completedNumbers.contains(number)) {
                    completedNumbers.add(number);
                }
                inProgressNumbers.remove(number);
                processQueued();
            }
        });
    }

    /**
     * Created on first use and reused, so every Realm write shares one listener that posts
     * "NumberInfoFound".
     */
    public final Realm.Transaction.OnSuccess getOnSuccessCallback() {
        if (onSuccessCallback == null) {
            onSuccessCallback = new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    RxBus.getBus(RxBus.BusType.Debounce).post("NumberInfoFound");
                }
            };
        }

        return onSuccessCallback;
    }

    /**
     * Posts only for true. Null and false are ignored.
     */
    public final Action1<Boolean> getResultCallback() {
        if (onResultCallback == null) {
            onResultCallback = new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    if (aBoolean == null) {
                        return;
                    }
                    if (aBoolean) {
                        RxBus.getBus(RxBus.BusType.Debounce).post("NumberInfoFound");
                    }
                }
            };
        }

        return onResultCallback;
    }

    /**
     * With a reset at time T, expire_ts T-1 is expired and T+1 is not. An expire_ts of 0 is always
     * expired.
     */
    public final boolean isExpired(long expireTime) {
        // an expiry time before the last reset counts as expired
        return (lastResetTime > expireTime);
    }

    /**
     * The branches are tried in this order: already completed, offline, a tag that needs no
     * refresh, two failed attempts, already in progress, too many running, then lookup.
     */
    public void refreshNumberInfo(NumberInfo info, String name, String number) {
        if (completedNumbers.contains(number)) {
            // if repeated, then skip
            return;
        }

        // While offline, only the contact data is refreshed, and only once per number until reset.
        if (!NetworkUtils.isNetworkAvailable(MyApplication.getAppContext(), false, false)) {
            // only update contact when no network
            if (!retryNumbers.contains(number)) {
                RealmHelper.asyncUpdateContactInNumberInfo(number, getResultCallback());
                retryNumbers.add(number);
            }
            return;
        }

        // A server lookup is skipped only when info exists and its tag is either absent, or both
        // unexpired and not category 4. A null info, which is what processQueued passes, always
        // goes on to a lookup.
        if (info != null && (info.realmGet$serverTag() == null || !isExpired(info.realmGet$serverTag().realmGet$expire_ts())) && (info.realmGet$serverTag() == null || info.realmGet$serverTag().realmGet$category() != 4)) {
            // no need for refresh, update contact
            if (!retryNumbers.contains(number)) {
                RealmHelper.asyncUpdateContactInNumberInfo(number, getResultCallback());
                retryNumbers.add(number);
            }
        }
        else {
            // check attempts
            Integer count = attemptCounts.get(number);
            if (count != null && count >= 2) {
                // skip
                return;
            }

            if (inProgressNumbers.contains(number)) {
                // already in progress, skip
                return;
            }

            // With four or more lookups running, the request waits in the queue. processQueued
            // runs it after a Whoscall search finishes.
            if (inProgressNumbers.size() > 3) {
                // queue the request while more than 3 are in progress
                queuedRequests.add(new Pair<>(name, number));
                return;
            }

            if (inProgressNumbers.contains(number)) {
                return;
            }
            inProgressNumbers.add(number);

            // Runs on RealmHelper's executor and reports whether a SpamNumber row's e164 equals
            // the number. A missing Realm or a query exception yields false.
            Single.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    Realm realm = RealmHelper.openRealm();

                    if (realm == null) {
                        CrashlyticsLog.logDebug("NumberInfoHelper", "[refreshNumberInfo] null realm object");
                        return false;
                    }

                    try {
                        if (realm.where(SpamNumber.class).equalTo("e164", number).findFirst() != null) {
                            // found in SpamNumber realm
                            return true;
                        }
                        else {
                            return false;
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    } finally {
                        realm.close();
                    }

                    return false;
                }
            }).subscribeOn(Schedulers.from(RealmHelper.getExecutor())).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<Boolean>() {
                @Override
                public void onSuccess(Boolean value) {
                    // A local spam match stores its tag from
                    // RealmHelper.asyncInsertOrUpdateServerTagFromWelmeRa and skips the Whoscall
                    // search.
                    if (value) {
                        if (!completedNumbers.contains(number)) {
                            completedNumbers.add(number);
                        }
                        inProgressNumbers.remove(number);
                        RealmHelper.asyncInsertOrUpdateServerTagFromWelmeRa(name, number, getOnSuccessCallback());
                    }
                    else {
                        queryWhoscall(name, number);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    // A failed local lookup still falls through to the Whoscall search.
                    if (!completedNumbers.contains(number)) {
                        completedNumbers.add(number);
                    }
                    inProgressNumbers.remove(number);
                    queryWhoscall(name, number);
                }
            });
        }
    }

    /**
     * queuedRequests and inProgressNumbers are kept, so work already queued or running continues.
     */
    public void reset() {
        completedNumbers.clear();
        attemptCounts.clear();
        retryNumbers.clear();
        lastResetTime = System.currentTimeMillis();
    }

    /**
     * Starts at most one queued request per call, and only while three or fewer lookups are
     * running.
     */
    public final void processQueued() {
        if (queuedRequests != null && queuedRequests.size() > 0) {
            if (inProgressNumbers.size() <= 3) {
                // resume a queued request once at most 3 are in progress
                Pair<String, String> request = queuedRequests.remove(queuedRequests.size() - 1);
                refreshNumberInfo(null, request.first, request.second);
            }
        }
    }
}
