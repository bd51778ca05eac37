package com.pelmetro.callfilter.service;

import android.content.Intent;
import android.os.IBinder;

import com.pelmetro.callfilter.util.DailyCallReport;

import app.helpers.NotificationHelper;

/**
 * Runs the routine tasks that alarms and the app start hand it: "callfilter.send_email" sends the
 * daily call report and shows its result. "callfilter.action.sync_gga_setting" names no step in
 * the sources, so it ends when it is handed over.
 */
public class RoutineTaskService extends BaseForegroundService {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Runs before any branch, so it also runs for a null intent.
        startForegroundIfRequested(intent, this);
        if (intent != null && "callfilter.send_email".equals(intent.getAction())) {
            DailyCallReport.sendDailyReport(true, new DailyCallReport.ResultCallback() {
                @Override
                public void onResult(DailyCallReport.ReportResult result) {
                    // An UNKNOWN result shows no notification, but the service still stops.
                    if (result != DailyCallReport.ReportResult.UNKNOWN) {
                        NotificationHelper.showDailyReportResult(RoutineTaskService.this,
                                result == DailyCallReport.ReportResult.SUCCESS);
                    }
                    // stopSelf(startId) stops only if no later start arrived, so a newer request
                    // keeps the service.
                    stopSelf(startId);
                }
            });
        } else {
            stopSelf(startId);
        }
        // Not restarted after being killed, so a report in progress then is not sent again.
        return START_NOT_STICKY;
    }
}
