/*
 * Checks whether NotificationCenterService is running and tries to get it running again when it is
 * not. toggleNotificationListenerService returns early if the service is found, and it acts only
 * when the notification listener permission is enabled. On Nougat and later it asks the system to
 * rebind, then falls back to disabling and re-enabling the component; earlier versions go straight
 * to that fallback. Exceptions from either path are caught and logged rather than thrown.
 */
package app.compat

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.service.notification.NotificationListenerService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pelmetro.callfilter.lockscreen.service.NotificationCenterService

object NotificationServiceUtil {
    private val TAG = NotificationServiceUtil::class.java.simpleName

    @JvmStatic
    fun isNotificationServiceRunning(context: Context): Boolean =
        try {
            val actManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            actManager.getRunningServices(Integer.MAX_VALUE).any { info ->
                NotificationCenterService::class.java.name == info.service.className
            }
        } catch (e: Exception) {
            logDebug("ServiceUtil", "error trying to check NotificationListenerService is running; $e")
            AppLogger.logInfo(TAG, "error trying to check NotificationListenerService is running; $e")
            false
        }


    fun resetComponentState(context: Context) {
        val pm = context.packageManager
        // Disable, then re-enable the listener component
        pm.setComponentEnabledSetting(ComponentName(context.packageName, NotificationCenterService::class.java.name),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP)
        // DONT_KILL_APP on both calls keeps the app's process alive while the component state
        // flips.
        pm.setComponentEnabledSetting(ComponentName(context.packageName, NotificationCenterService::class.java.name),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP)
    }

    fun toggleNotificationListenerService(context: Context) {
        logDebug("ServiceUtil", "[toggleNLService] isNLServiceRunning = " + isNotificationServiceRunning(context))
        if (isNotificationServiceRunning(context))
            return

        try {
            if (PermissionHelper.isNotificationListenerEnabled(context)) {
                if (SdkVersion.isNougatOrLater()) {
                    NotificationListenerService.requestRebind(ComponentName(context.packageName, NotificationCenterService::class.java.name))

                    //reset notification listener service
                    if (!isNotificationServiceRunning(context))
                        resetComponentState(context)
                } else {
                    resetComponentState(context)
                }
            }

        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().logDebugTo("ServiceUtil", "error trying to toggle NotificationListenerService; $e")
            AppLogger.logInfo(TAG, "error trying to toggle NotificationListenerService; $e")
        }
    }


}
