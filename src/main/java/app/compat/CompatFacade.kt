/*
 * Hides Android API-level differences for notifications, permissions, services, overlays, file
 * URIs and WebView setup behind static helpers. Every O, P, Q and N check combines the platform
 * check in SdkVersion with cachedLevel, so until cachedLevel holds a level those checks report
 * false and callers get the pre-Oreo path even on newer devices. Creating a high-importance
 * channel records its id in lastChannelId, and getDefaultNotificationBuilder reads it later, so
 * that channel must be created before the default builder can target it. getFileUri and the Pie
 * checks in getPermissionGroups and initWebViewSuffix call SdkVersion directly and ignore
 * cachedLevel.
 */
package app.compat

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.WindowManager
import android.webkit.WebView
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pelmetro.callfilter.R
import java.io.File

internal class CompatFacade {

    companion object {

        /**
         * Set only by createHighImportanceChannel, and only when isAtLeastO holds; the low,
         * default and min variants leave it unchanged.
         */
        var lastChannelId: String? = null

        /**
         * API level that gates every isAtLeast check; null counts as 0, so on a level 26 device
         * with cachedLevel null isAtLeastO is false because 0 is below 26.
         */
        var cachedLevel: Int? = null

        // No-op
        fun clearChannel(id: String?) {
        }

        @JvmStatic
        fun getDefaultNotificationBuilder(context: Context): NotificationCompat.Builder {
            // Targets the channel from the most recent high-importance channel creation, or an
            // empty id when none has been created in this process.
            return getNotificationBuilder(context, lastChannelId ?: "")
        }

        @JvmStatic
        fun createHighImportanceChannel(context: Context, channelId: String, name: String, description: String) {
            if (isAtLeastO()) {
                // Badges are shown for high and default importance channels and hidden for low and
                // min ones.
                createChannel(context, channelId, name, NotificationManager.IMPORTANCE_HIGH, description, true)
                lastChannelId = channelId
            }
        }

        @JvmStatic
        fun createLowImportanceChannel(context: Context, channelId: String, name: String, description: String) {
            if (isAtLeastO()) {
                createChannel(context, channelId, name, NotificationManager.IMPORTANCE_LOW, description, false)
            }
        }

        @JvmStatic
        fun createDefaultImportanceChannel(context: Context, channelId: String, name: String, description: String) {
            if (isAtLeastO()) {
                createChannel(context, channelId, name, NotificationManager.IMPORTANCE_DEFAULT, description, true)
            }
        }

        @JvmStatic
        fun createMinImportanceChannel(context: Context, channelId: String, name: String, description: String) {
            if (isAtLeastO()) {
                createChannel(context, channelId, name, NotificationManager.IMPORTANCE_MIN, description, false)
            }
        }

        private fun createChannel(
            context: Context,
            channelId: String,
            name: String,
            importance: Int,
            description: String?,
            showBadge: Boolean
        ) {
            if (isAtLeastO()) {
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val channel = NotificationChannel(channelId, name, importance)
                channel.setShowBadge(showBadge)
                // A null or empty description leaves the channel's description unset.
                if (!description.isNullOrEmpty()) {
                    channel.description = description
                }
                manager.createNotificationChannel(channel)
                clearChannel(channelId)
            }
        }

        @Suppress("DEPRECATION")
        @JvmStatic
        fun getNotificationBuilder(context: Context, channelId: String): NotificationCompat.Builder {
            // Below O, as judged by isAtLeastO, the channel id is dropped and the deprecated
            // builder without a channel is used.
            return if (isAtLeastO()) {
                NotificationCompat.Builder(context, channelId)
            } else {
                NotificationCompat.Builder(context)
            }
        }

        @JvmStatic
        fun getContactsPermissions(): Array<String> {
            val permissions = arrayListOf("android.permission.READ_CONTACTS")
            // Below O, or while cachedLevel is unset, only READ_CONTACTS is returned; otherwise
            // three permissions are returned.
            if (isAtLeastO()) {
                permissions.add("android.permission.WRITE_CONTACTS")
                permissions.add("android.permission.GET_ACCOUNTS")
            }
            return permissions.toTypedArray()
        }

        @JvmStatic
        fun getStoragePermissions(): Array<String> {
            val permissions = arrayListOf("android.permission.WRITE_EXTERNAL_STORAGE")
            if (isAtLeastO()) {
                permissions.add("android.permission.READ_EXTERNAL_STORAGE")
            }
            return permissions.toTypedArray()
        }

        @JvmStatic
        fun getPhoneStatePermissions(): Array<String> {
            var permissions = arrayOf("android.permission.READ_PHONE_STATE")
            if (isAtLeastO()) {
                // On O or later the single base permission is copied into a list and four
                // call-related permissions are appended, giving five in total.
                val permissionList = ArrayList(listOf(*permissions))
                permissionList.add("android.permission.CALL_PHONE")
                permissionList.add("android.permission.ANSWER_PHONE_CALLS")
                permissionList.add("android.permission.READ_CALL_LOG")
                permissionList.add("android.permission.PROCESS_OUTGOING_CALLS")
                permissions = permissionList.toTypedArray()
            }
            return permissions
        }

        @JvmStatic
        fun getPermissionGroups(): List<PermissionHelper.PermissionGroup> {
            val groups = ArrayList<PermissionHelper.PermissionGroup>()
            val phonePermissions = ArrayList<String>()
            val callLogPermissions = ArrayList<String>()
            val atLeastO = isAtLeastO()
            // pieOrLater comes from SdkVersion alone while atLeastO also needs cachedLevel, so on
            // a Pie device with cachedLevel unset the call log group is added but the phone group
            // holds only READ_PHONE_STATE.
            val pieOrLater = SdkVersion.isPieOrLater()
            callLogPermissions.add("android.permission.READ_CALL_LOG")
            callLogPermissions.add("android.permission.PROCESS_OUTGOING_CALLS")
            // On Pie or later the call log group is listed first, ahead of the phone group.
            if (pieOrLater) {
                groups.add(PermissionHelper.PermissionGroup(PermissionHelper.callLogPermissionGroup, callLogPermissions))
            }
            phonePermissions.add("android.permission.READ_PHONE_STATE")
            if (atLeastO) {
                phonePermissions.add("android.permission.CALL_PHONE")
                phonePermissions.add("android.permission.ANSWER_PHONE_CALLS")
                // Before Pie the call log permissions belong to the phone group
                if (!pieOrLater) {
                    // Example: on an O device below Pie with cachedLevel at least O, a single
                    // phone group of five permissions results; on Pie the phone group keeps three
                    // and the call log group holds two.
                    phonePermissions.addAll(callLogPermissions)
                }
            }
            groups.add(PermissionHelper.PermissionGroup(PermissionHelper.phonePermissionGroup, phonePermissions))
            return groups
        }

        @Suppress("DEPRECATION")
        @get:SuppressLint("MissingPermission")
        @JvmStatic
        val serialNumber: String
            get() {
                var serial = ""
                // On Q and later the serial is empty; on P it is read only when READ_PHONE_STATE
                // is granted and is empty otherwise; earlier levels use Build.SERIAL.
                if (!isAtLeastQ) {
                    serial = if (isAtLeastP) {
                        if (PermissionHelper.isPermissionGranted("android.permission.READ_PHONE_STATE")) Build.getSerial() else ""
                    } else {
                        Build.SERIAL
                    }
                }
                return serial
            }

        @JvmStatic
        fun getServicePendingIntent(context: Context, requestCode: Int, intent: Intent, flags: Int): PendingIntent? {
            return if (isAtLeastO()) {
                // On O or later the PendingIntent starts the service as a foreground service,
                // which must then call startForeground.
                PendingIntent.getForegroundService(context, requestCode, intent, flags)
            } else {
                PendingIntent.getService(context, requestCode, intent, flags)
            }
        }

        @JvmStatic
        fun getOverlayType(orDefault: Int): Int {
            // Callers supply the window type to use below O; from O on the overlay type is always
            // TYPE_APPLICATION_OVERLAY.
            return if (isAtLeastO()) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else orDefault
        }

        @JvmStatic
        fun getNotificationIcon(): Int {
            return R.drawable.notification_appicon
        }

        @JvmStatic
        fun getFileUri(context: Context, authority: String, path: String): Uri {
            // From Nougat on, a content URI from the FileProvider registered under authority is
            // returned instead of a file URI, so the path must lie where that provider exposes
            // files.
            val uri: Uri = if (SdkVersion.isNougatOrLater()) {
                FileProvider.getUriForFile(context, authority, File(path))
            } else {
                Uri.fromFile(File(path))
            }
            return uri
        }

        /**
         * True whenever isAtLeastQ is false, which includes a Q device while cachedLevel is unset.
         */
        @JvmStatic
        val isBelowQ: Boolean
            get() = !isAtLeastQ

        // All version checks also require the cached level to be set
        @JvmStatic
        val isAtLeastN: Boolean
            get() = SdkVersion.isNougatOrLater() && (cachedLevel ?: 0) >= Build.VERSION_CODES.N

        @JvmStatic
        fun isAtLeastO(): Boolean {
            // Example: on an Oreo platform, cachedLevel 28 gives true, while cachedLevel 25 or
            // null gives false.
            return SdkVersion.isOreoOrLater() && (cachedLevel ?: 0) >= Build.VERSION_CODES.O
        }

        val isAtLeastP: Boolean
            get() = SdkVersion.isPieOrLater() && (cachedLevel ?: 0) >= Build.VERSION_CODES.P

        @JvmStatic
        val isAtLeastQ: Boolean
            get() = SdkVersion.isQOrLater() && (cachedLevel ?: 0) >= Build.VERSION_CODES.Q

        @JvmStatic
        fun initWebViewSuffix(context: Context) {
            // WebView data directory suffixes exist only from Pie on, so earlier levels return
            // without changes.
            if (!SdkVersion.isPieOrLater()) {
                return
            }
            // Kept when the process list is null or no entry matches this pid; the suffix is then
            // set to this fallback name.
            var processName = "unknown.process"
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningAppProcesses = activityManager.runningAppProcesses
            if (runningAppProcesses != null) {
                for (processInfo in runningAppProcesses) {
                    // Finds the current process by pid; the loop does not stop after the match.
                    if (processInfo.pid == android.os.Process.myPid()) {
                        processName = processInfo.processName
                        val applicationProcessName = Application.getProcessName()
                        AppLogger.logDebug(
                            "setWebViewDataDirectorySuffix",
                            "processName: $processName, application process name: $applicationProcessName"
                        )
                        FirebaseCrashlytics.getInstance()
                            .log("setWebViewDataDirectorySuffix, processName: $processName, application process name: $applicationProcessName")
                    }
                }
            }
            // Only secondary processes get their own WebView data directory
            if (processName != "com.pelmetro.callfilter") {
                try {
                    // Must run before this process first uses WebView, because a later call throws
                    // IllegalStateException; a suffix containing a path separator throws
                    // IllegalArgumentException. Each failure is logged and recorded, and the
                    // method returns normally.
                    WebView.setDataDirectorySuffix(processName)
                } catch (e: IllegalStateException) {
                    AppLogger.logError("setWebViewDataDirectorySuffix", e.message)
                    FirebaseCrashlytics.getInstance()
                        .log("setWebViewDataDirectorySuffix, [$processName] already been initialized.")
                    FirebaseCrashlytics.getInstance().recordException(e)
                } catch (e: IllegalArgumentException) {
                    AppLogger.logError("setWebViewDataDirectorySuffix", e.message)
                    FirebaseCrashlytics.getInstance()
                        .log("setWebViewDataDirectorySuffix, [$processName] the suffix contains a path separator ")
                    FirebaseCrashlytics.getInstance().recordException(e)
                } catch (e: Exception) {
                    AppLogger.logError("setWebViewDataDirectorySuffix", e.message)
                    FirebaseCrashlytics.getInstance().log("setWebViewDataDirectorySuffix, [$processName].")
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }

        @JvmStatic
        fun startForegroundCompat(service: Service, id: Int, notification: Notification) {
            if (isAtLeastO()) {
                // Below O nothing happens, so the service is not promoted to the foreground there.
                service.startForeground(id, notification)
            }
        }

        @JvmStatic
        fun startServiceCompat(context: Context, intent: Intent) {
            if (isAtLeastO()) {
                // A service started this way must call startForeground soon after it starts,
                // normally through startForegroundCompat.
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        @Suppress("DEPRECATION")
        @JvmStatic
        fun stopForegroundCompat(service: Service, removeNotification: Boolean) {
            if (isAtLeastO()) {
                // Below O this does nothing, matching startForegroundCompat, which never promoted
                // the service there.
                service.stopForeground(removeNotification)
            }
        }
    }
}
