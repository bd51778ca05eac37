/*
 * Counts SMS messages that the platform reports as sent successfully and tells in-process
 * listeners through a local broadcast.
 */
package com.pelmetro.callfilter.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.list.AppSettings;

public class SmsSentReceiver extends BroadcastReceiver {
    private static final String logTag = SmsSentReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The result code is the one set for the sent-status broadcast. Only RESULT_OK adds one to
        // autoSmsSentCnt and notifies; any other code is ignored.
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                int autoSmsCnt = AppSettings.getInstance().getInt("autoSmsSentCnt");
                autoSmsCnt++;
                AppSettings.getInstance().putInt2("autoSmsSentCnt", autoSmsCnt);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelmetro.callfilter.sms_sent"));
        }
    }
}
