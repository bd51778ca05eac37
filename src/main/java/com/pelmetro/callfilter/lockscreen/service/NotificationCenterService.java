package com.pelmetro.callfilter.lockscreen.service;

import android.service.notification.NotificationListenerService;

import statusbar.StatusBarMonitor;

/**
 * The app's notification listener (NotificationServiceUtil turns it on and off): while connected
 * it lets StatusBarMonitor read the active notifications, e.g. to find a call's end-call action.
 */
public class NotificationCenterService extends NotificationListenerService {
    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        StatusBarMonitor.getInstance().listener = this;
    }

    @Override
    public void onListenerDisconnected() {
        if (StatusBarMonitor.getInstance().listener == this) {
            StatusBarMonitor.getInstance().listener = null;
        }
        super.onListenerDisconnected();
    }
}
