/*
 * Re-queues reports for recently blocked calls at most once every four hours. startForceReport
 * checks two static fields, the running task and the time of the last start, before running
 * ReportBlockedCallsTask in the background. The task reads matching BlockHistory rows from Realm
 * and queues a report URL for each number. When it finishes, it clears activeTask and schedules
 * sending if anything was queued.
 */
package app.helpers;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.service.call.ReportCallParcel;
import com.pelmetro.callfilter.util.CallReportUtils;

import app.compat.CrashlyticsLog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Calendar;

import app.data.BlockHistory;
import app.data.RealmHelper;

public class ForceReportHelper {
    public static long              lastReportTime;
    public static ReportBlockedCallsTask activeTask;

    public final static void startForceReport(long timeElapsed) {
        // 지난 4시간 이내에 report 큐잉한 경우 일정 시간이 경과될 때까지 report 큐잉을 하지 않음
        if (activeTask != null) {
            return;
        }

        long curTimeMs = System.currentTimeMillis();

        if (curTimeMs - lastReportTime < 4 * 60 * 60 * 1000) {
            return;
        }
        if (activeTask == null) {
            // The timestamp is set before the task runs, so even a run that queues nothing blocks
            // the next one for four hours. Because lastReportTime starts at 0, the first call is
            // not blocked by the time check.
            lastReportTime = curTimeMs;
            activeTask = new ReportBlockedCallsTask();

            // The lookback window is at least one hour: a request for 30 minutes (1,800,000 ms) is
            // raised to 3,600,000 ms.
            if (timeElapsed < 60 * 60 * 1000) {
                timeElapsed = 60 * 60 * 1000;
            }
            activeTask.execute(timeElapsed);
        }
    }

    public final static class ReportBlockedCallsTask extends AsyncTask<Long, Void, Boolean> {
        @Override
        public Boolean doInBackground(Long... params) {
            if (params == null || params.length <= 0) {
                return false;
            }

            Calendar now = Calendar.getInstance();
            boolean didQueue = false;
            long timeElapsed = params[0];

            // Rows whose ts is newer than this cutoff are selected; with a one-hour window the
            // cutoff is now minus 3,600,000 ms.
            long delta = now.getTimeInMillis() - timeElapsed;
            Realm realm = RealmHelper.openRealm();

            if (realm == null) {
                CrashlyticsLog.logDebug("ForceReportBlockedCallHelper", "[ReportTask] null realm object");
                return false;
            }
            RealmResults<BlockHistory> results = realm.where(BlockHistory.class)
                    .greaterThan("ts", delta)
                    .equalTo("type", 0)
                    .findAll();

            if (results.size() <= 0) {
                realm.close();
                return false;
            }
            for (BlockHistory record : results) {
                if (record == null) {
                    continue;
                }
                String number = record.realmGet$number();

                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                String query = ReportCallParcel.buildReportUrl(MyApplication.getGlobalContext(), number, true);

                if (!TextUtils.isEmpty(query)) {
                    // Only records that produce a non-empty report URL are queued, and the first
                    // one sets didQueue to true.
                    CallReportUtils.queueFailedReport(MyApplication.getGlobalContext(), query);
                    didQueue = true;
                }
            }
            realm.close();

            return didQueue;
        }

        @Override
        public void onPostExecute(Boolean storedReports) {
            // Clearing the field here on the main thread lets the next startForceReport call
            // create a new task.
            activeTask = null;
            if (storedReports != null && storedReports) {
                CallReportUtils.scheduleQueueReport(MyApplication.getGlobalContext());
            }
        }
    }
}
