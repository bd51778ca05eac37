package com.pelmetro.callfilter.lockscreen.service;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.service.BaseForegroundService;
import com.pelmetro.callfilter.service.BatteryStatusService;

import app.helpers.NotificationHelper;
import app.list.AppSettings;

/**
 * The charging lock screen while the phone charges: "check_state" (AppUtils.startChargingLockCheck)
 * shows the lock-screen notification and starts BatteryStatusService when the charging screen is
 * on ("showChargingScreen" = 1) and a charger is plugged; "stop_func_service"
 * (AppUtils.stopFuncService, on unplug) takes them down again.
 */
public class ChargingLockScreenService extends BaseForegroundService {
    public static final int NOTIFICATION_ID = 12;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent may be null when the system restarts the service.
        String action = intent == null ? null : intent.getAction();
        // All three must hold; otherwise the service falls through and stops itself.
        if ("com.pelmetro.callfilter.check_state".equals(action) && isEnabled() && isPlugged()) {
            // Foreground first, so the charging screen runs with its notification shown.
            startForeground(NOTIFICATION_ID, NotificationHelper.createLockScreenNotification(this,
                    null, getString(R.string.lockscreen_notification_charging)));
            BatteryStatusService.sendChargingScreenCommand(this, true, true);
            return START_NOT_STICKY;
        }
        if ("com.pelmetro.callfilter.stop_func_service".equals(action)) {
            BatteryStatusService.sendChargingScreenCommand(this, false, false);
        }
        // The service may have been started as a foreground service: it promotes itself before
        // it stops, as the platform requires.
        startForegroundIfRequested(intent, this);
        // With true the notification is removed as the service stops.
        stopForeground(true);
        stopSelf();
        return START_NOT_STICKY;
    }

    public static boolean isEnabled() {
        // Only 1 means on; any other stored value means off.
        return AppSettings.getInstance().getInt("showChargingScreen") == 1;
    }

    public final boolean isPlugged() {
        // A null receiver returns the last sticky battery broadcast without registering anything.
        // EXTRA_PLUGGED is 0 on battery and nonzero for AC, USB or wireless.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }
}
