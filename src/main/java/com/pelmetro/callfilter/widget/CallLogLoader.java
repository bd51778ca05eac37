/*
 * Loads call-log records off the main thread and hands them, sorted newest first, to a callback on
 * the main thread. The loader owns a HandlerThread started in its constructor. Each
 * loadCallLogsAsync call builds a CallLogQueryTask that runs on that thread. The task opens a
 * Realm, optionally expires every ServerTag, asks the CallLogSource for records, sorts them, fills
 * missing display names and closes the Realm. The result returns through dispatchResult, which
 * delivers it once and then drops the task's callback and source. After shutdown, further load
 * requests are ignored.
 */
package com.pelmetro.callfilter.widget;

import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.compat.CrashlyticsLog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;

import app.data.NumberInfo;
import app.data.RealmHelper;
import app.data.ServerTag;

import app.prefs.PrefStore;

public class CallLogLoader {
    public static final String threadName = "b";

    public HandlerThread workerThread;
    public CallLogSource source;
    /**
     * Set once by shutdown and checked at the start of every load request.
     */
    public boolean stopped = false;

    public interface CallLogCallback {
        void onResult(List<CallLogRecord> recordList);
    }

    /** A lightweight class for caching frequently used information of call logs. */
    public static final class CallLogRecord {
        public String number = null;
        public String name = null;
        public String label = null;
        public String displayName = null;
        public long timestamp = 0;
        public long lastCheckTime = -1;
        public int type = -1;
        public int state = 2;
        public int count = 0;
        public long lastUpdateTime = 0;

        public CallLogRecord() {
        }

        /**
         * Not filled by this class. Any CallLogSource that sets it keeps a Realm-backed object,
         * and that object is only valid while its Realm is open.
         */
        public NumberInfo realmObject;
    }

    public static final class CallLogQueryTask {
        public CallLogCallback callback = null;
        public CallLogSource source = null;

        public CallLogQueryTask(CallLogSource source, CallLogCallback callback) {
            this.callback = callback;
            this.source = source;
        }

        public static void notifyCallback(CallLogQueryTask t, List<CallLogRecord> records) {
            t.dispatchResult(records);
        }

        /**
         * Runs on the worker thread. Returns null when the callback is already cleared, the Realm
         * cannot be opened or loading throws. The subscriber in loadCallLogsAsync turns null into
         * an empty list.
         */
        public List<CallLogRecord> queryCallLogs() {
            Realm realm = RealmHelper.openRealm();

            if (this.callback == null) return null;

            if (realm == null) {
                CrashlyticsLog.logDebug("CallLogHelper", "[QueryCallLogInfoTask] null realm object");
                return null;
            }

            // Locks on the shared source, so tasks created by the same loader never load at the
            // same time.
            synchronized (this.source) {
                try {
                    // One-shot request: every ServerTag's expire_ts is zeroed and the flag
                    // cleared. NumberInfoHelper.isExpired then treats those tags as expired,
                    // because zero is below any reset time.
                    if (PrefStore.getInstance().getBoolean("prefRefreshServerTag")) {
                        final RealmResults<ServerTag> serverTagList = realm.where(ServerTag.class).findAll();
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                for (ServerTag item : serverTagList) {
                                    item.realmSet$expire_ts(0);
                                }
                            }
                        });

                        PrefStore.getInstance().putBoolean("prefRefreshServerTag", false);
                    }
                    // Loaded inside the lock and before the finally block closes the Realm, so any
                    // Realm objects the source touches stay usable while records are built.
                    List<CallLogRecord> records = loadSortedCallLogs(realm);

                    // check time ranges and convert into CallLogRecord collection
                    Calendar today = Calendar.getInstance();
                    // Truncates the current time to midnight today. yesTime is then exactly 24
                    // hours earlier.
                    today.clear(Calendar.MILLISECOND);
                    today.clear(Calendar.SECOND);
                    today.clear(Calendar.MINUTE);
                    today.set(Calendar.HOUR_OF_DAY, 0);

                    long todayTime = today.getTimeInMillis();
                    long yesTime = todayTime - 86400000L;
                    // Moves back to the locale's first day of the week, at midnight.
                    today.set(Calendar.DAY_OF_WEEK, today.getFirstDayOfWeek());
                    long thisWeekTime = today.getTimeInMillis();

                    // Starting from that week start, moves to January 1 of that calendar's year.
                    today.set(Calendar.DAY_OF_YEAR, 1);
                    long thisYearTime = today.getTimeInMillis();

                    List<CallLogRecord> list = new ArrayList<CallLogRecord>();
                    for (CallLogRecord record : records) {
                        if (record == null) {
                            continue;
                        }

                        long date = record.timestamp;
                        int row = 0;

                        if (date < todayTime && date < yesTime) {
                            // position relative to the start of this week; not used further
                            row = date < thisWeekTime ? -1 : (date == thisWeekTime ? 0 : 1);
                        }

                        // Falls back to the raw name so the list always shows something when a
                        // name exists.
                        if (TextUtils.isEmpty(record.displayName) && !TextUtils.isEmpty(record.name)) {
                            record.displayName = record.name;
                        }
                        list.add(record);
                    }

                    return list;
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                } finally {
                    realm.close();
                }
            }

            return null;
        }

        /**
         * Sorts newer first: timestamps 200 and 100 give -1, so the record at 200 comes first.
         * Equal timestamps return 0, so the stable sort keeps the source order for them.
         */
        public static int compareByTimestampDesc(CallLogRecord i1, CallLogRecord i2) {
            if (i1.timestamp == i2.timestamp) {
                return 0;
            }

            return i1.timestamp > i2.timestamp ? -1 : 1;
        }

        public final List<CallLogRecord> loadSortedCallLogs(Realm realm) {
            List<CallLogRecord> reducedRecords = source.loadRecords(realm);

            // Null or single-element lists are returned as they are.
            if (reducedRecords != null && reducedRecords.size() > 1) {
                // sort by timestamp, newest first
                Collections.sort(reducedRecords, (i1, i2) -> compareByTimestampDesc(i1, i2));
            }

            return reducedRecords;
        }

        /**
         * Delivers only once. Clearing callback makes later calls no-ops and releases the source
         * reference.
         */
        public final void dispatchResult(List<CallLogRecord> result) {
            if (this.callback == null) return;

            this.callback.onResult(result);
            this.callback = null;
            this.source = null;
        }
    }

    public interface CallLogSource {
        List<CallLogRecord> loadRecords(Realm realm);
    }

    public CallLogLoader(CallLogSource source) {
        this.source = source;
        this.workerThread = new HandlerThread(threadName);
        this.workerThread.start();
    }

    /**
     * If the loader is stopped, has no source or its thread is not alive, the callback is never
     * called.
     */
    public void loadCallLogsAsync(final CallLogCallback callback) {
        if (stopped) {
            return;
        }
        if (this.source == null) {
            return;
        }
        if (this.workerThread == null || !this.workerThread.isAlive()) {
            return;
        }

        final CallLogQueryTask queryTask = new CallLogQueryTask(this.source, callback);

        // The query runs on the worker thread's looper, and the result or error is delivered on
        // the main thread.
        Single.fromCallable(queryTask::queryCallLogs)
            .subscribeOn(AndroidSchedulers.from(this.workerThread.getLooper()))
            .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<List<CallLogRecord>>() {
                @Override
                public void onSuccess(List<CallLogRecord> value) {
                    // Turns every null or failed query into an empty list, so the callback always
                    // gets a non-null list.
                    if (value == null) {
                        value = new ArrayList<>();
                    }

                    CallLogQueryTask.notifyCallback(queryTask, value);
                }

                @Override
                public void onError(Throwable error) {
                    CallLogQueryTask.notifyCallback(queryTask, new ArrayList<>());
                }
            });
    }

    /**
     * Synchronized and idempotent. After it runs, the thread reference is null and stopped blocks
     * new loads.
     */
    public synchronized void shutdown() {
        if (stopped) {
            return;
        }

        stopped = true;
        if (this.workerThread != null) {
            // quit() wipes out all messages queued, consider using #quitSafely() instead
            this.workerThread.quit();
            this.workerThread = null;
        }
    }
}
