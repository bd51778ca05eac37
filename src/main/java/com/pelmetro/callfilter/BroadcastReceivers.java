/*
 * Handles broadcasts both as a manifest-declared receiver and as one registered inside
 * MainService, passing each intent to ReceiverDispatcher. After each dispatch it re-arms a check
 * alarm 15 minutes ahead. The static dynamicRegisterEnabled flag turns true the first time an
 * instance runs with a MainService context. From then on, deliveries through any other context are
 * logged but not dispatched, so one broadcast is not handled by both paths.
 */
package com.pelmetro.callfilter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelmetro.utils.DebugLogger;

import java.util.Calendar;

public class BroadcastReceivers extends BroadcastReceiver {
    public static boolean dynamicRegisterEnabled = false;
    public static boolean registered = false;

    /**
     * Schedules an "check" broadcast back to this class 15 minutes from now. RTC_WAKEUP wakes the
     * device when interactive is true. RTC waits until the device is awake anyway. Request code 5
     * and the same action make every call target the same PendingIntent.
     */
    public static void setCheckingAlarm(Context c, boolean interactive) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, 15);

        Intent i = new Intent(c, BroadcastReceivers.class);
        i.setAction("check");
        i.putExtra("wake", interactive);
        PendingIntent pi = PendingIntent.getBroadcast(c, 5, i,
                PendingIntent.FLAG_ONE_SHOT);

        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        am.set(interactive ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, cal.getTimeInMillis(), pi);
        GcmRegistry.log("SKCF-BR",
                "setCheckingAlarm: wake=" + interactive + " target=" + cal.getTime().toLocaleString());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLogger.getInstance(context).log(
                "SKCF-BR",
                "[onReceive]: sIsDynamicRegisterEnabled=" + dynamicRegisterEnabled
                        + ", action:" + intent.getAction()
                        + ", context=" + context);

        GcmRegistry.log("SKCF-BR",
                "[onReceive]: sIsDynamicRegisterEnabled=" + dynamicRegisterEnabled
                        + ", action:" + intent.getAction()
                        + ", context=" + context);

        // A MainService context means this instance was registered at runtime by the service, so
        // it claims dispatching for all later broadcasts.
        if (context instanceof MainService) {
            // I'm running as service mode. Handle dynamic broadcasts.
            dynamicRegisterEnabled = true;
            ReceiverDispatcher.getInstance().dispatch(context, intent, this);
            setCheckingAlarm(context, true);
        } else if (!dynamicRegisterEnabled) {
            ReceiverDispatcher.getInstance().dispatch(context, intent, this);
            setCheckingAlarm(context, true);
        }
    }
}
