package com.pelmetro.callfilter.lockscreen.service;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import statusbar.StatusBarMonitor;

/**
 * The app's notification listener (NotificationServiceUtil turns it on and off): while connected
 * it lets StatusBarMonitor read the active notifications, e.g. to find a call's end-call action,
 * and tells StatusBarMonitor's listeners (the lock screen's notification center) of each change.
 */
public class NotificationCenterService extends NotificationListenerService {
    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        // Set before notifying, so listeners can read the notifications at once.
        StatusBarMonitor.getInstance().listener = this;
        StatusBarMonitor.getInstance().notifyNotificationsChanged();
    }

    @Override
    public void onListenerDisconnected() {
        // Cleared only if it is still this instance, so one that connected later is not dropped.
        if (StatusBarMonitor.getInstance().listener == this) {
            StatusBarMonitor.getInstance().listener = null;
        }
        // Listeners are told, so they see that the notifications can no longer be read.
        StatusBarMonitor.getInstance().notifyNotificationsChanged();
        super.onListenerDisconnected();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        StatusBarMonitor.getInstance().notifyNotificationsChanged();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        StatusBarMonitor.getInstance().notifyNotificationsChanged();
    }
}
