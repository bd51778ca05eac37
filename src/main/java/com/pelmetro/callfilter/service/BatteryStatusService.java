/*
 * Keeps a screen on/off receiver registered only while the device is plugged in. A battery
 * receiver is registered first, and when the current or any later battery state shows no power
 * source, it calls AppUtils.stopFuncService and stops the service. onStartCommand reads the
 * command built by sendChargingScreenCommand and either stays sticky or stops, and onDestroy
 * unregisters both receivers. The null checks on the two fields mean repeated calls to
 * registerReceivers register each receiver at most once.
 */
package com.pelmetro.callfilter.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;

import com.pelmetro.callfilter.lockscreen.receiver.ScreenStatusReceiver;

import app.compat.AppUtils;

public class BatteryStatusService extends Service {
    private static final String logTag = BatteryStatusService.class.getSimpleName();

    private BroadcastReceiver screenStatusReceiver = null;
    private BroadcastReceiver batteryStatusReceiver = null;

    private void registerReceivers() {
        // 先註冊 battery receiver
        if (batteryStatusReceiver == null) {
            batteryStatusReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    if (intent != null && 0 == getPluggedState(intent.getExtras())) {
                        AppUtils.stopFuncService(context);
                        stopSelf();
                    }
                }
            };

            IntentFilter batteryFilter = new IntentFilter();
            batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            batteryFilter.setPriority(1000);
            // ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the latest battery
            // intent at once. That lets the plugged state be checked now rather than at the next
            // change, and the return skips the screen receiver.
            Intent intent = registerReceiver(batteryStatusReceiver, batteryFilter);
            if (intent != null) {
                if (0 == getPluggedState(intent.getExtras())) {
                    AppUtils.stopFuncService(this);
                    stopSelf();
                    return;
                }
            }
        }

        // 確認一下 battery 有充電才註冊螢幕開關的 broadcast receiver
        if (screenStatusReceiver == null) {
            // One receiver instance is registered under two filters, and a single
            // unregisterReceiver in onDestroy removes both registrations.
            screenStatusReceiver = new ScreenStatusReceiver();

            IntentFilter screenOnFilter = new IntentFilter();
            screenOnFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenOnFilter.setPriority(1000);
            registerReceiver(screenStatusReceiver, screenOnFilter);

            IntentFilter screenOffFilter = new IntentFilter();
            screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenOffFilter.setPriority(1000);
            registerReceiver(screenStatusReceiver, screenOffFilter);
        }
    }

    /**
     * Returns 0 when extras are null or lack EXTRA_PLUGGED, so missing data counts as unplugged.
     * Example: AC power gives 1 and USB gives 2, both non-zero, so the service keeps running.
     */
    private static int getPluggedState(Bundle extras) {
        if (extras != null)
            return extras.getInt(BatteryManager.EXTRA_PLUGGED, 0);
        return 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceivers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (screenStatusReceiver != null) {
            unregisterReceiver(screenStatusReceiver);
            screenStatusReceiver = null;
        }
        if (batteryStatusReceiver != null) {
            unregisterReceiver(batteryStatusReceiver);
            // Nulling the fields lets a later onCreate register fresh receivers.
            batteryStatusReceiver = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted sticky service receives a null intent, so no command can be read; it returns
        // START_NOT_STICKY without stopping.
        if(intent == null)
            return Service.START_NOT_STICKY;

        registerReceivers();
        boolean enable = intent.getBooleanExtra("extra_enable_charging", false);
        // The extra is checked before the action. Example: sendChargingScreenCommand(ctx, true,
        // false) still stops the service because extra_enable_charging is false.
        if (!enable) {
            stopSelf();
            return Service.START_NOT_STICKY;
        } else {
            final String action = intent.getAction();
            if ("com.pelmetro.callfilter.action_disable_charging_screen".equals(action)) {
                stopSelf();
                return Service.START_NOT_STICKY;
            } else if ("com.pelmetro.callfilter.action_enable_charging_screen".equals(action)){
                registerReceivers();
            }
        }
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * enable chooses the action and chargingScreenEnabled the extra; startService also creates the
     * service if it is not running.
     */
    public static final void sendChargingScreenCommand(Context context, boolean enable, boolean chargingScreenEnabled) {
        final Intent batteryStatusIntent = new Intent();
        batteryStatusIntent.setClass(context, BatteryStatusService.class);
        batteryStatusIntent.setAction(enable ? "com.pelmetro.callfilter.action_enable_charging_screen"
                : "com.pelmetro.callfilter.action_disable_charging_screen");
        batteryStatusIntent.putExtra("extra_enable_charging", chargingScreenEnabled);
        context.startService(batteryStatusIntent);
    }
}
