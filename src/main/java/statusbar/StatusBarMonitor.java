package statusbar;

import android.os.Handler;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.pelmetro.callfilter.MyApplication;

import java.util.ArrayList;
import java.util.List;

import app.compat.PermissionHelper;

/**
 * The notifications on the status bar, as seen by the app's notification listener
 * (lockscreen.service.NotificationCenterService) while it is connected.
 */
public class StatusBarMonitor {
    /**
     * Created lazily by getInstance; setting it to null makes the next call build a fresh monitor
     * with no listeners.
     */
    public static StatusBarMonitor instance;

    /**
     * Set by the notification listener while it is connected; while null, every call here returns
     * null or does nothing.
     */
    public NotificationListenerService listener;

    /**
     * Told on the main thread whenever a notification is posted or removed, or the listener
     * connects or disconnects.
     */
    public interface NotificationChangeListener {
        void onNotificationsChanged();
    }

    private final List<NotificationChangeListener> changeListeners = new ArrayList<NotificationChangeListener>();

    /**
     * Synchronized so that two threads can't each create their own monitor.
     */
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
        // Access can be withdrawn while the listener is still connected; the SecurityException is
        // then treated like a disconnected listener.
        try {
            return listener.getActiveNotifications();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * True when the user has given the app notification access (the listener may still be
     * connecting).
     */
    public boolean isNotificationAccessGranted() {
        return PermissionHelper.isNotificationListenerEnabled(MyApplication.getAppContext());
    }

    /**
     * Dismisses every clearable notification; nothing happens while the listener is not connected.
     */
    public void clearAllNotifications() {
        if (listener == null) {
            return;
        }
        try {
            listener.cancelAllNotifications();
        } catch (SecurityException e) {
            // access was withdrawn in the meantime
        }
    }

    public void cancelNotification(StatusBarNotification notification) {
        // A null notification is ignored rather than failing on getKey.
        if (listener == null || notification == null) {
            return;
        }
        try {
            listener.cancelNotification(notification.getKey());
        } catch (SecurityException e) {
            // access was withdrawn in the meantime
        }
    }

    public synchronized void addListener(NotificationChangeListener changeListener) {
        // Adding the same listener twice has no effect, so it hears each change once.
        if (changeListener != null && !changeListeners.contains(changeListener)) {
            changeListeners.add(changeListener);
        }
    }

    public synchronized void removeListener(NotificationChangeListener changeListener) {
        // Removing a listener that was never added does nothing.
        changeListeners.remove(changeListener);
    }

    /**
     * Called by the notification listener on every change; the listeners hear of it on the main
     * thread.
     */
    public void notifyNotificationsChanged() {
        final List<NotificationChangeListener> targets;
        synchronized (this) {
            // Nothing is posted when no one is listening.
            if (changeListeners.isEmpty()) {
                return;
            }
            // The copy lets listeners add or remove themselves inside the callback. The lock is
            // also not held on the main thread.
            targets = new ArrayList<NotificationChangeListener>(changeListeners);
        }
        // This is posted even from the main thread, so listeners hear of the change only after
        // this call returns. A listener removed in the meantime is still told.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (NotificationChangeListener target : targets) {
                    target.onNotificationsChanged();
                }
            }
        });
    }
}
