package statusbar;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * The notifications on the status bar, as seen by the app's notification listener
 * (lockscreen.service.NotificationCenterService) while it is connected.
 */
public class StatusBarMonitor {
    public static StatusBarMonitor instance;

    public NotificationListenerService listener;

    public static synchronized StatusBarMonitor getInstance() {
        if (instance == null) {
            instance = new StatusBarMonitor();
        }
        return instance;
    }

    /**
     * @return the active notifications, or null when the listener is not connected.
     */
    public StatusBarNotification[] getActiveNotifications() {
        if (listener == null) {
            return null;
        }
        try {
            return listener.getActiveNotifications();
        } catch (SecurityException e) {
            return null;
        }
    }
}
