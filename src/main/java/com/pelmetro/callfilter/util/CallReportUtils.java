/*
 * Sends call reports now when the network allows, and otherwise stores them in a Realm task queue
 * and sets an alarm to retry later. reportCallInBackground builds a report off the main thread and
 * hands it to sendOrQueueReport. sendOrQueueReport checks connectivity and calls sendReport, which
 * picks an HTTP status check or the SDK report by region. Failed or offline reports go to
 * queueFailedReport, which writes a type-1 TaskQueue row and schedules the alarm.
 * reportQueuedCalls drains those rows oldest first and deletes the ones that send. Both
 * sendOrQueueReport and reportQueuedCalls hold reportLock, so a live send and a drain never
 * overlap.
 */
package com.pelmetro.callfilter.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evberia.whoscallsdk.WCApiManager;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.service.call.ReportCallParcel;
import com.pelmetro.callfilter.service.call.CallEventService;

import app.compat.AppInfo;
import app.compat.CompatFacade;
import app.compat.CrashlyticsLog;
import app.compat.PendingIntentFlags;

import app.data.RealmHelper;
import app.data.TaskQueue;

import app.list.AppSettings;

import whoscall.WhoscallReportCallback;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.exceptions.RealmError;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Single;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CallReportUtils {

    private static final String TAG = "UtilsReport";

    /**
     * Monitor shared by sendOrQueueReport and reportQueuedCalls; it is a different lock from the
     * class monitor taken by the synchronized queueFailedReport.
     */
    public static final Object reportLock = new Object();

    /**
     * Runs on an AsyncTask worker thread. It builds the query for the caller's number, passes
     * fromAuto through to the builder, and discards the sent-or-queued result.
     */
    public static void reportCallInBackground(final CallInfo callInfo, final boolean fromAuto) {
        new AsyncTask<CallInfo, Void, Void>() {
            @Override
            public Void doInBackground(CallInfo... params) {
                // execute always passes exactly one CallInfo, so this guard trips only on an empty
                // call; the body reads the captured callInfo, not params.
                if (params == null || params.length <= 0)
                    return null;

                String query = ReportCallParcel.buildReportUrl(MyApplication.getAppContext(), callInfo.number, fromAuto);
                sendOrQueueReport(MyApplication.getAppContext(), query);
                return null;
            }
        }.execute(callInfo);
    }

    /**
     * The Realm write runs on a new Rx thread, so this returns before the row exists. The retry
     * alarm is scheduled right away, whether or not the write later succeeds.
     */
    public static synchronized void queueFailedReport(final Context context, final String report) {
        Single.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                final Realm realm = RealmHelper.openRealm();
                if(realm == null) {
                    CrashlyticsLog.logDebug(TAG, " [insertFailReportUri] null realm object");
                    // Throwing makes the Single fail instead of completing silently, so the
                    // subscribed error handler logs it.
                    throw new Exception();
                }

                try {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                // The current time in milliseconds is the object's primary key.
                                // Type 1 marks the row as a call report, and reportQueuedCalls
                                // filters on that value.
                                TaskQueue task = realm.createObject(TaskQueue.class, System.currentTimeMillis());
                                task.realmSet$content(report);
                                task.realmSet$type(1);
                            }
                            catch (RealmError e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } finally {
                    // The Realm is closed whether or not the transaction threw, so the instance
                    // opened on this thread never outlives the call.
                    realm.close();
                }
                return null;
            }
        })
        .subscribeOn(Schedulers.newThread())
        .subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                CrashlyticsLog.logDebug(TAG, " [insertFailReportUri] failed to queue report");
                e.printStackTrace();
            }
        });
        // A repeated identical PendingIntent replaces the earlier alarm. So every queued failure
        // pushes the retry back to two hours from now.
        scheduleQueueReport(context);
    }

    /**
     * Returns true only when the network check passes and sendReport succeeds. A null report
     * returns false and nothing is queued.
     */
    public static boolean sendOrQueueReport(Context context, String report) {
        synchronized (reportLock) {
            boolean checkWifi = AppSettings.getInstance().getBool("reportOnlyWithWifi");
            if(!NetworkUtils.isNetworkAvailable(context, checkWifi, false)) {
                if(report != null) {
                    queueFailedReport(context, report);
                }
                return false;
            }
            else {
                boolean result = false;
                if(report != null) {
                    result = sendReport(context, report);
                    if(!result)
                        queueFailedReport(context, report);
                }
                return result;
            }
        }
    }

    public static boolean sendReport(Context context, String report) {
        // HK reports are query URLs (ReportCallParcel) that count as sent on HTTP 200; the other
        // regions' reports are JSON for the maker SDK.
        return AppInfo.isHongKongRegion() ? isUrlReachable(context, report) : reportToWhoscall(context, report);
    }

    /**
     * Any malformed URL, I/O error or missing package info leaves the result false. Only status
     * 200 counts, so a 204 or 404 reads as a failure. The connection is wrapped by Firebase
     * Performance instrumentation and disconnected in finally.
     */
    public static boolean isUrlReachable(Context context, String urlString) {
        boolean reachable = false;
        HttpURLConnection urlc = null;
        try {
            URL url = new URL(urlString);
            urlc = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            urlc.setConnectTimeout(30000);
            urlc.setReadTimeout(30000);
            urlc.setDoInput(true);

            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // For example, versionName 2.1 and versionCode 45 give "SKCallFilter/2.1(45)"; UAEx
            // forwards the system http.agent string.
            urlc.addRequestProperty("User-Agent", "SKCallFilter/" + info.versionName +
                    "(" + info.versionCode + ")");
            urlc.addRequestProperty("UAEx", System.getProperty("http.agent"));

            urlc.connect();

            reachable= (urlc.getResponseCode() == 200);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        finally {
            if(urlc != null)
                urlc.disconnect();
        }
        return reachable;
    }

    /**
     * Returns true as soon as the SDK call is dispatched, not when the SDK confirms it. An empty
     * number also returns true, so such a report counts as sent. A missing key throws
     * JSONException and returns false, which makes the caller keep or requeue the report.
     */
    public static boolean reportToWhoscall(final Context context, String report) {
        try {
            final JSONObject json = new JSONObject(report);

            String number = json.getString("number");
            if(TextUtils.isEmpty(number))
                return true;

            String city = json.getString("city");
            if(city == null)
                city = "";

            String tag = json.getString("tag");
            if(tag == null)
                tag = "";

            int category = json.getInt("cat");

            WCApiManager.getInstance(context).whoscallReport(number, city, category, tag, new WhoscallReportCallback() {
                @Override
                public void onSuccess(int errorCode) throws Exception {
                    //do nothing
                }

                @Override
                public void onFailure() throws Exception {
                    // requeue the report with an increased attempt count
                    int nReportCount = json.getInt("count");
                    json.put("count", nReportCount+1);
                    queueFailedReport(context, json.toString());
                }
            });
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Drains queued reports oldest first, up to maxCallsToReport, while holding reportLock for the
     * whole pass.
     */
    public static void reportQueuedCalls(final Context context, final int maxCallsToReport) {
        synchronized (reportLock) {
            // check if the network is available
            boolean checkWifi = AppSettings.getInstance().getBool("reportOnlyWithWifi");
            // When offline, the queue is left untouched and only the two-hour retry is set.
            if (!NetworkUtils.isNetworkAvailable(context, checkWifi, false)) {
                scheduleQueueReport(context);
                return;
            }

            final Realm realm = RealmHelper.openRealm();
            if(realm == null) {
                CrashlyticsLog.logDebug(TAG, " [reportCallsInQueue] null realm object");
                return;
            }

            final RealmResults<TaskQueue> queued = realm.where(TaskQueue.class)
                    .equalTo("type", 1)
                    .findAllSorted("ts", Sort.ASCENDING);

            final int size = queued.size();
            if (size <= 0) {
                realm.close();
                return;
            }

            // With a max of 10 and 25 rows, count is 10. With a max of 0 or less, count is all 25.
            // With 4 rows and a max of 10, count is 4.
            int count = maxCallsToReport > 0 ? maxCallsToReport : size;
            if (size < count)
                count = size;

            String[] queries = new String[count];
            for (int i = 0; i < count; i++) {
                TaskQueue task = queued.get(i);
                queries[i] = task.realmGet$content();
            }

            final ArrayList<Integer> sentIndices = new ArrayList<Integer>();
            for (int i = 0; i < count; i++) {
                String query = queries[i];

                // An empty row is not sent and not recorded as sent, so this pass never deletes
                // it.
                if (TextUtils.isEmpty(query))
                    continue;

                try {
                    // A 5-second pause comes before each send. Ten reports therefore hold
                    // reportLock for at least 50 seconds, blocking sendOrQueueReport. An interrupt
                    // is swallowed and the send goes ahead.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // A send that fails here is not requeued, because its row is simply left in place
                // for a later pass.
                if (sendReport(context, query))
                    sentIndices.add(i);
            }

            if (sentIndices.size() <= 0) {
                realm.close();
                return;
            }

            final int finalCount = count;
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // All objects are looked up by index before any is deleted, so each sent index
                    // resolves against the same result order.
                    List<TaskQueue> delete = new ArrayList<>();
                    for (int index : sentIndices) {
                        TaskQueue task = queued.get(index);
                        if (task != null) {
                            delete.add(task);
                        }
                    }
                    for (TaskQueue task : delete)
                        task.deleteFromRealm();
                }
            });

            // A new alarm is set only when rows were left beyond this pass's limit: 25 rows with
            // count 10 reschedules. Failures within the pass do not trigger it alone.
            if (size > finalCount)
                scheduleQueueReport(context);

            realm.close();
        }
    }

    /**
     * Uses RTC, which does not wake the device, 7,200,000 ms ahead. The intent asks
     * CallEventService to run the queue action with a limit of 10. Request code 0 with
     * FLAG_UPDATE_CURRENT yields the same PendingIntent each time.
     */
    public static void scheduleQueueReport(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long time = System.currentTimeMillis() + (1000 * 60 * 120); // 2 hrs

        Intent intent = new Intent();
        intent.setClass(context, CallEventService.class);
        intent.setAction("com.pelmetro.callfilter.report_calls_in_queue");
        intent.putExtra("extra_max_calls_to_report", 10);

        alarmManager.set(AlarmManager.RTC,
                time,
                CompatFacade.getServicePendingIntent(context, 0, intent, PendingIntentFlags.addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)));
    }
}
