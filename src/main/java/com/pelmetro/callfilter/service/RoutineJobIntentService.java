package com.pelmetro.callfilter.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentServiceImpl;

/**
 * Runs the routine check that AppUtils.startRoutineCheck enqueues ("callfilter.action.routine_check").
 * The sources name no step of that check, so each job ends when it is handed over.
 */
public class RoutineJobIntentService extends JobIntentServiceImpl {

    public static final int JOB_ID = 1001;

    /**
     * Every enqueue for this class passes the same JOB_ID.
     */
    public static void enqueue(Context context, Intent work) {
        enqueueWork(context, RoutineJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
    }
}
