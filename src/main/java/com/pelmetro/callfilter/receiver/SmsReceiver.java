/*
 * Passes incoming SMS broadcasts to SmsFilter and aborts the broadcast when the filter returns
 * true. Once MainService delivers one, the statically registered path stops filtering.
 */
package com.pelmetro.callfilter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelmetro.callfilter.service.MainService;

public class SmsReceiver extends BroadcastReceiver {
    private static String logTag = "SmsReceiver";

    public static boolean dynamicRegisterEnabled = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
            boolean abort = false;
            if (context instanceof MainService) {
                dynamicRegisterEnabled = true;
                abort = SmsFilter.getInstance().filter(context, intent);
            } else if (!dynamicRegisterEnabled) {
                abort = SmsFilter.getInstance().filter(context, intent);
            }
            if (abort) {
                // abortBroadcast takes effect only on an ordered broadcast, where it keeps
                // lower-priority receivers from getting the message.
                abortBroadcast();
            }
        }
    }
}
