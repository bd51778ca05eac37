/*
 * Base for services that may need to run in the foreground. Its companion helpers start a service
 * or build its PendingIntent. If the plain call throws, they log permission and service state to
 * Crashlytics, set extra_start_foreground on the intent and retry through CompatFacade. A service
 * handed that intent can pass it to startForegroundIfRequested, which posts an ongoing
 * notification on Oreo and later. onDestroy removes that notification. Subclasses may override the
 * title, the text and the settings intent.
 */
package com.pelmetro.callfilter.service

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.annotation.StringRes
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pelmetro.callfilter.R
import app.compat.CompatFacade
import app.compat.logDebugTo
import app.compat.NotificationServiceUtil
import app.compat.PendingIntentFlags
import app.compat.PermissionHelper
import app.compat.SdkVersion
import app.helpers.NotificationHelper

abstract class BaseForegroundService : Service() {

    companion object {

        @JvmStatic
        fun getPendingService(context: Context, requestCode: Int, intent: Intent, flags: Int): PendingIntent {
            return try {
                PendingIntent.getService(context, requestCode, intent, flags)
            } catch(exception: Exception) {
                FirebaseCrashlytics.getInstance().logDebugTo(
                        "CallReceiverSingleton",
                        "[getService] hasNotificationAccessPermission = ${PermissionHelper.isNotificationListenerEnabled(context)} " +
                        "&& isNLServiceRunning = ${NotificationServiceUtil.isNotificationServiceRunning(context)} " +
                        "&& isMainServiceActive = ${MainService.isActive}")
                // The extra is set before retrying, so startForegroundIfRequested in the target
                // service shows the notification.
                intent.putExtra("extra_start_foreground", true)
                CompatFacade.getServicePendingIntent(context, requestCode, intent, flags)!!
            }
        }

        @JvmStatic
        fun startService(context: Context, intent: Intent) {
            try {
                context.startService(intent)
            } catch (exception: Exception) {
                FirebaseCrashlytics.getInstance().logDebugTo(
                        "BaseForegroundService",
                        "[startService] hasNotificationAccessPermission = ${PermissionHelper.isNotificationListenerEnabled(context)} " +
                        "&& isNLServiceRunning = ${NotificationServiceUtil.isNotificationServiceRunning(context)} " +
                        "&& isMainServiceActive = ${MainService.isActive} " +
                        "&& component name = ${intent.component?.shortClassName} " +
                        "&& intent action = ${intent.action ?: "no_action"}")
                intent.putExtra("extra_start_foreground", true)
                CompatFacade.startServiceCompat(context, intent)
            }
        }
    }

    @StringRes
    open fun getTitleRes() = R.string.foreground_service_on_shut_down

    @StringRes
    open fun getContentTextRes() = R.string.foreground_service_on_content

    /**
     * Opens the system notification settings for this package's foreground-service channel, and is
     * used as both the tap target and the button action.
     */
    open fun buildChannelSettingsIntent(): PendingIntent {
        val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).apply {
            putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            putExtra(Settings.EXTRA_CHANNEL_ID, NotificationHelper.ChannelIds.foregroundServiceChannel)
        }
        // Both calls from showForegroundNotification use request code 7000 and FLAG_UPDATE_CURRENT
        // with an equal intent, so they share one PendingIntent and its extras are refreshed.
        return PendingIntent.getActivity(this, 7000, intent, PendingIntentFlags.addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT))
    }

    /**
     * Below Oreo nothing is posted, so the service does not become foreground there.
     */
    fun showForegroundNotification(service: Service) {
        if (SdkVersion.isOreoOrLater()) {
            val builder = NotificationHelper.createDefaultBuilder(service, NotificationHelper.ChannelIds.foregroundServiceChannel)
                    .setOngoing(true)
                    .setContentTitle(getString(getTitleRes()))
                    .setContentText(getString(getContentTextRes()))
                    .setContentIntent(buildChannelSettingsIntent())
                    .addAction(
                            R.drawable.noti_setting_icon,
                            getString(R.string.button_go_to_setting),
                            buildChannelSettingsIntent()
                    )
                    .setAutoCancel(false)
            // Notification id 7000 is fixed, so a later call replaces the earlier notification.
            CompatFacade.startForegroundCompat(service, 7000, builder.build())
        }
    }

    /**
     * Only a true extra_start_foreground posts the notification, while a null intent or a missing
     * extra does nothing.
     */
    fun startForegroundIfRequested(intent: Intent?, service: Service) {
        if (intent?.getBooleanExtra("extra_start_foreground", false) == true) {
            showForegroundNotification(service)
        }
    }

    fun stopForegroundAndRemove() {
        CompatFacade.stopForegroundCompat(this, true)
    }

    /**
     * The true flag removes the notification along with the foreground state.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopForegroundAndRemove()
    }
}
