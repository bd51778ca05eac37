/*
 * Routes call-state broadcasts to CallStateHandler from either a receiver a service registered at
 * runtime or one declared statically, so that each broadcast is handled on only one path. Once a
 * service-registered copy has delivered a broadcast, the static path stops forwarding and stops
 * starting MainService.
 */
package com.pelmetro.callfilter.receiver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelmetro.callfilter.service.MainService;
import com.pelmetro.callfilter.util.LogWriter;

import phonestate.CallStateHandler;

public class CallReceiver extends BroadcastReceiver {
    private static final String logTag = CallReceiver.class.getSimpleName();

    /**
     * Static, so it lasts only as long as the process; after a restart the static path forwards
     * again until a service-registered delivery sets it.
     */
    public static boolean dynamicRegisterEnabled = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context instanceof Service) {
            dynamicRegisterEnabled = true;
            CallStateHandler.getInstance().onReceive(context, intent);
        } else if (!dynamicRegisterEnabled) {
            CallStateHandler.getInstance().onReceive(context, intent);
            Intent serviceIntent = new Intent();
            serviceIntent.setClass(context, MainService.class);
            context.startService(serviceIntent);
        }
        LogWriter.getInstance().writeLog(logTag, "[onReceive] context = " + context + ", sIsDynamicRegisterEnabled = " + dynamicRegisterEnabled);
    }
}
