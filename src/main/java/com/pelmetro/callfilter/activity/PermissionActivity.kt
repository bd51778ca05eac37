/*
 * Walks an ordered list of permission keys one at a time, with groupIndex pointing at the current
 * key. requestGroup sends each key to a role screen (codes 32 and 33), the overlay screen (30) or
 * a runtime request (10). The result callbacks either show a reminder or advance and call
 * requestGroup again, collecting still-missing keys. Past the end, finishPermissionStep opens the
 * main screen or reports to the listener pushed by the companion start methods, then finishes.
 */
package com.pelmetro.callfilter.activity

import android.annotation.TargetApi
import android.app.Activity
import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.widget.Toast
import androidx.core.app.ActivityCompat
import app.analytics.Analytics3
import app.billing.ConnectivityUtils
import app.compat.AppUtils
import app.compat.CallUtils
import app.compat.PermissionHelper
import app.compat.ToastUtil
import app.helpers.DeviceEnvironment
import app.resource.ReportCrypto
import app.permission.BasePermissionActivity
import app.permission.BasePermissionActivity.PermissionState
import com.pelmetro.callfilter.MainActivity
import com.pelmetro.callfilter.MyApplication
import com.pelmetro.callfilter.R
import com.pelmetro.callfilter.widget.RemoteConfigManager
import java.util.ArrayDeque
import java.util.Deque
import java.util.LinkedHashSet
import permission.PermissionListener
import app.list.AppSettings

class PermissionActivity : BasePermissionActivity() {
    /**
     * Ordered keys to walk, read from the launching intent or, after recreation, from the saved
     * state; onCreate fills it before the first requestGroup call.
     */
    private lateinit var permissionGroups: Array<String>
    private var restartMainActivity: Boolean = false
    /**
     * Set when the user is sent to app settings, so that the next onResume restarts the walk.
     */
    private var awaitingReturn: Boolean = false
    /**
     * Index of the key being handled; it equals permissionGroups.size once every key is done,
     * which is what finishPermissionStep waits for.
     */
    private var groupIndex: Int = 0
    /**
     * Missing keys, each kept once in the order added; this is the list a listener receives in
     * onDenied.
     */
    private val pendingPermissions: MutableSet<String> = LinkedHashSet()

    /**
     * Records a missing key, if one is given, and acts only once groupIndex has reached the end.
     * With keys [X, Y], a call at index 0 only records, while the call from requestGroup at index
     * 2 delivers the outcome.
     */
    private fun finishPermissionStep(paths: String?) {
        if (paths != null) {
            pendingPermissions.add(paths)
        }

        if (groupIndex < permissionGroups.size) {
            return
        }

        // When launched to restart the main screen and nothing is missing, it opens that screen
        // and finishes without a transition; no listener is popped on this path.
        if (restartMainActivity && pendingPermissions.isEmpty()) {
            finishAndOpenMain(false)
            finish()
            overridePendingTransition(0, 0)
            return
        }

        // Pops the most recently pushed listener and reports either a full grant or the missing
        // keys; the deque is dropped once it is empty, so the next launch creates a fresh one.
        pendingListeners?.let { stack ->
            val listener = stack.pop()
            if (pendingPermissions.isEmpty()) {
                listener?.onGranted()
            } else {
                listener?.onDenied(pendingPermissions.toList())
            }
            if (pendingListeners?.isEmpty() == true) {
                pendingListeners = null
            }
        }
        setResult(Activity.RESULT_OK)
        finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Dispatches the key at groupIndex; alreadyRequested matters only for the two role keys, where
     * it is passed on as the redirect extra.
     */
    private fun requestGroup(alreadyRequested: Boolean = false) {
        if (groupIndex >= permissionGroups.size) {
            finishPermissionStep(null)
            return
        }

        val permissionPath = permissionGroups[groupIndex]

        // Each of the three special keys returns after either opening its screen or skipping when
        // nothing is needed; every other key falls through to a runtime request.
        when (permissionPath) {
            "permission_group_default_phone" -> {
                if (needsDialerRole()) {
                    openDialerSettings(alreadyRequested)
                } else {
                    skipGroup()
                }
                return
            }

            "permission_group_default_caller_id" -> {
                if (needsCallerIdRole()) {
                    openCallerIdSettings(alreadyRequested)
                } else {
                    skipGroup()
                }
                return
            }

            "android.permission.SYSTEM_ALERT_WINDOW" -> {
                if (needsOverlayPermission()) {
                    requestOverlayPermission()
                } else {
                    skipGroup()
                }
                return
            }
        }

        requestRuntimePermission(permissionGroups[groupIndex])
    }

    private fun skipGroup() {
        groupIndex++
        requestGroup(false)
    }

    private fun requestRuntimePermission(permissionKey: String) {
        // If no still-missing platform group has this label, or no guide text exists for the key,
        // the key is skipped.
        val platformGroupName = PermissionHelper.getMissingPermissionGroups()
            .firstOrNull { it.label == permissionKey }
        if (platformGroupName == null || !getGuideTexts().containsKey(permissionKey)) {
            groupIndex++
            requestGroup(false)
            return
        }
        // Request code 10 is what onRequestPermissionsResult checks; tutorial state 3 marks the
        // prompt as shown, as the role screens also do.
        ActivityCompat.requestPermissions(this, platformGroupName.permissions, 10)
        getGuideTexts()[platformGroupName.label]?.let { getPermissionDesc().setText(it) }
        Analytics3.trackTutorialByName(permissionKey, 3)
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun requestOverlayPermission() {
        // The handler uses the calling thread's looper, so both the guide dialog shown one second
        // later and the poll below run on that thread.
        val handler = Handler()
        handler.postDelayed({ showOverlayGuide(this) }, 1000L)
        val requestStartTime = System.currentTimeMillis()
        // Polls for the overlay grant for up to 30 seconds.
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (PermissionHelper.hasOverlayPermission()) {
                    finishAndOpenMain(true)
                    return
                }

                // At 29,950 ms elapsed the poll posts once more; at 30,000 ms it stops without
                // reporting. A grant seen earlier opens the main screen with the new-task flags.
                val elapsed = System.currentTimeMillis() - requestStartTime
                if (elapsed < 30000L) {
                    handler.postDelayed(this, 100L)
                }
            }
        }, 100L)
        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.fromParts("package", MyApplication.getAppContext().packageName, null)
        )
        startActivityForResult(intent, 30)
    }

    /**
     * Acts only after onOpenSettings. It clears the flag, resets groupIndex to 0 and walks the
     * list again, skipping keys that no longer need a request.
     */
    private fun restartRequests() {
        if (awaitingReturn) {
            awaitingReturn = false
            groupIndex = 0
            showGenericState(PermissionState.REQUEST)
            requestGroup(false)
        }
    }

    /**
     * Asks again for the current key without advancing; passing true makes the role screens
     * receive the redirect extra.
     */
    override fun onRetryRequest() {
        showGenericState(PermissionState.REQUEST)
        requestGroup(true)
    }

    /**
     * The settings guide dialog is posted one second after app settings opens; onResume resumes
     * the walk when the user returns.
     */
    override fun onOpenSettings() {
        awaitingReturn = true
        ReportCrypto.openAppSettings(this)
        Handler().postDelayed({ showSettingsGuide(this) }, 1000L)
    }

    override protected fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 30) {
            finishPermissionStep(if (PermissionHelper.hasOverlayPermission()) null else "android.permission.SYSTEM_ALERT_WINDOW")
        } else if (requestCode == 32) {
            // The role is still missing: remind and return without advancing. A redirect to the
            // settings logs as state 2, any other code as 1.
            if (!CallUtils.isDialerRoleHeld()) {
                Analytics3.trackTutorialByName("permission_group_default_phone", if (resultCode == SystemSettingsResultActivity.RESULT_REDIRECTED) 2 else 1)
                showState("permission_group_default_phone", PermissionState.REMIND)
                return
            }
            AppSettings.getInstance().putBoolean2("onboarding_default_phone_checked", true)
            Analytics3.trackTutorialByName("permission_group_default_phone", 0)
            finishPermissionStep(null)
        } else if (requestCode == 33) {
            if (!CallUtils.isCallScreeningRoleHeld()) {
                Analytics3.trackTutorialByName("permission_group_default_caller_id", if (resultCode == SystemSettingsResultActivity.RESULT_REDIRECTED) 2 else 1)
                showState("permission_group_default_caller_id", PermissionState.REMIND)
                return
            }
            AppSettings.getInstance().putBoolean2("onboarding_default_caller_id_checked", true)
            Analytics3.trackTutorialByName("permission_group_default_caller_id", 0)
            finishPermissionStep(null)
        } else if (requestCode != 2000) {
            super.onActivityResult(requestCode, resultCode, data)
        }

        // Every branch that did not return above advances to the next key.
        groupIndex++
        requestGroup(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // groupIndex and pendingPermissions are not saved, so after recreation the walk restarts
        // at the first key with nothing recorded.
        if (savedInstanceState != null) {
            permissionGroups = savedInstanceState.getStringArray("permission_groups")!!
            restartMainActivity = savedInstanceState.getBoolean("restart_main_activity")
        } else {
            // The !! makes a permission_groups string array extra a precondition for launching
            // this screen.
            permissionGroups = getIntent().getStringArrayExtra("permission_groups")!!
            restartMainActivity = getIntent().getBooleanExtra("restart_main_activity", false)
        }
        requestGroup(false)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Both arrays are empty when the platform interrupts a request; in that case nothing
        // advances and no state is shown.
        if (permissions.isEmpty() && grantResults.isEmpty()) {
            return
        }

        if (requestCode == 10) {
            // groupIndex still points at the key that issued request code 10, and only the first
            // permission of its group decides the outcome.
            val permissionGroup = permissionGroups[groupIndex]
            val granted: Boolean = grantResults[0] == PackageManager.PERMISSION_GRANTED

            if (granted) {
                Analytics3.trackTutorialByName(permissionGroup, 0)
                groupIndex++
                requestGroup(false)
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                showState(permissionGroup, PermissionState.REMIND)
                Analytics3.trackTutorialByName(permissionGroup, 1)
            } else {
                showGenericState(PermissionState.GO_SETTINGS)
                Analytics3.trackTutorialByName(permissionGroup, 2)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        restartRequests()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putStringArray("permission_groups", permissionGroups)
        outState.putBoolean("restart_main_activity", restartMainActivity)
        super.onSaveInstanceState(outState)
    }

    /**
     * Opens the call-screening role screen with request code 33; onActivityResult shows the
     * reminder again while the role is still missing.
     */
    private fun openCallerIdSettings(alreadyRequested: Boolean) {
        val intent = SystemSettingsResultActivity.startForRole(
            this as Context, RoleManager.ROLE_CALL_SCREENING, 0
        ).putExtra("key.redirect.setting", alreadyRequested)
        ActivityCompat.startActivityForResult(this, intent, 33, null)
        getPermissionDesc().setText(R.string.permission_guide_read_default_caller_id_app)
        Analytics3.trackTutorialByName("permission_group_default_caller_id", 3)
    }

    private fun openDialerSettings(alreadyRequested: Boolean) {
        val intent = SystemSettingsResultActivity.startForRole(
            this as Context, RoleManager.ROLE_DIALER, 0
        ).putExtra("key.redirect.setting", alreadyRequested)
        ActivityCompat.startActivityForResult(this, intent, 32, null)
        val permissionGuideTextResId = (if (isV2()) {
            R.string.permission_guide_read_default_phone_app_v2
        } else {
            R.string.permission_guide_read_default_phone_app
        })
        getPermissionDesc().setText(permissionGuideTextResId)
        Analytics3.trackTutorialByName("permission_group_default_phone", 3)
    }

    private fun containsGroup(permission: String): Boolean {
        return permissionGroups.contains(permission)
    }

    /**
     * Returns false when this key is not listed or no onboarding is due, and in that case also
     * stores the onboarding flag as checked.
     */
    private fun needsCallerIdRole(): Boolean {
        if (!containsGroup("permission_group_default_caller_id") ||
            !PermissionHelper.shouldShowDefaultCallerIdOnboarding()
        ) {
            AppSettings.getInstance().putBoolean2(
                "onboarding_default_caller_id_checked",
                true
            )
            return false
        }
        return true
    }

    /**
     * Same rule as needsCallerIdRole, applied to the dialer role and its own flag.
     */
    private fun needsDialerRole(): Boolean {
        if (!containsGroup("permission_group_default_phone") ||
            !PermissionHelper.shouldShowDefaultPhoneOnboarding()
        ) {
            AppSettings.getInstance().putBoolean2(
                "onboarding_default_phone_checked",
                true
            )
            return false
        }
        return true
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun needsOverlayPermission(): Boolean {
        // An overlay request is needed only if the overlay key is listed and the grant is not yet
        // held.
        return containsGroup("android.permission.SYSTEM_ALERT_WINDOW") && !PermissionHelper.hasOverlayPermission()
    }

    companion object {
        // Listeners of the pending launches, the most recent on top.
        private var pendingListeners: Deque<PermissionListener>? = null

        /**
         * Opens the guide dialog as type 2 in a new, cleared task kept out of history and recents;
         * the dialog uses the type to look up its texts.
         */
        private fun showOverlayGuide(activity: PermissionActivity) {
            val intent = Intent(MyApplication.getAppContext(), PermissionGuideDialogActivity::class.java)
            intent.setFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
            intent.putExtra("dialog_type", 2)
            activity.startActivity(intent)
        }

        private fun showSettingsGuide(activity: PermissionActivity) {
            val intent = Intent(MyApplication.getAppContext(), PermissionGuideDialogActivity::class.java)
            intent.setFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
            intent.putExtra("dialog_type", 1)
            activity.startActivity(intent)
        }

        /**
         * The listener is pushed before the launch so that finishPermissionStep in the started
         * screen can pop it; the deque is created on first use.
         */
        fun startWithListener(context: Context, intent: Intent, listener: PermissionListener) {
            if (pendingListeners == null) {
                pendingListeners = ArrayDeque()
            }

            pendingListeners?.push(listener)
            context.startActivity(intent)
        }

        fun startForResultWithListener(
            activity: Activity,
            intent: Intent,
            listener: PermissionListener,
            requestCode: Int
        ) {
            if (PermissionActivity.pendingListeners == null) {
                PermissionActivity.pendingListeners = ArrayDeque()
            }

            PermissionActivity.pendingListeners?.push(listener)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Shows a toast chosen by the two checks, launches the main screen and starts background
     * services; finishing this activity is left to the caller.
     */
    fun finishAndOpenMain(showPermissionResultToast: Boolean) {
        if (DeviceEnvironment.isAppReady()) {
            ToastUtil.showToast(this, R.string.message_verify_success, Toast.LENGTH_SHORT)
        } else if (ConnectivityUtils.hasLegacyPurchase(this)) {
            ToastUtil.showToast(this, R.string.message_verify_legacy_purchase_success, Toast.LENGTH_LONG)
        }

        val spamMainIntent = Intent().apply {
            setClass(this@PermissionActivity, MainActivity::class.java)
        }

        val hlEventActiveInfo = RemoteConfigManager.getInstance().getJson("hleventActiveInfo")
        // optBoolean defaults to true, so the event dialog extra is set only when the config
        // exists and dia_shown is explicitly false.
        if (hlEventActiveInfo != null && !hlEventActiveInfo.optBoolean("dia_shown", true)) {
            spamMainIntent.putExtra("intent_show_hl_event_dia", true)
        }

        // The parameter only decides whether the main screen gets CLEAR_TOP and NEW_TASK; the
        // overlay poll passes true and finishPermissionStep passes false.
        if (showPermissionResultToast) {
            spamMainIntent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP.or(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }

        startActivity(spamMainIntent)
        AppUtils.startBackgroundServices(this as Context)
    }
}
