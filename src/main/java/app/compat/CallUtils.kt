/*
 * Collects stateless helpers for phone calls: checking and requesting the dialer and
 * call-screening roles, placing calls, building call info for an incoming number, and telling the
 * user about blocked calls. Every role query goes through RoleHelper with the global application
 * context, and call screening counts as usable only on Q or later. An incoming number flows
 * through lookupCallInfo into a CallInfo. createCall registers a CallInfo on the shared
 * CallEventBus, and blockCall turns one into a parcel for BlockCallNotifyService. Block counts,
 * dialog display counts and never-show flags live in AppSettings and persist across calls.
 */
package app.compat

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import android.telephony.PhoneNumberUtils
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import com.pelmetro.callfilter.MyApplication
import com.pelmetro.callfilter.R
import com.pelmetro.callfilter.activity.PermissionGuideDialogActivity
import com.pelmetro.callfilter.activity.SystemSettingsResultActivity
import com.pelmetro.callfilter.call.BlockCallNotifyService
import com.pelmetro.callfilter.call.BlockCallParcel
import com.pelmetro.callfilter.service.BaseForegroundService
import com.pelmetro.callfilter.util.CallEventUtils
import com.pelmetro.callfilter.util.CallInfo
import com.pelmetro.callfilter.util.CallNumberUtils
import com.pelmetro.callfilter.widget.QuietModeManager
import androidx.core.content.ContextCompat
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.dialog.SimpleAppDialog
import app.list.AppSettings
import app.data.CallEventBus
import app.data.CallEventSource
import app.data.RealmHelper

object CallUtils {
    /**
     * Because && binds tighter than ||, this is true in two cases: a VIEW or DIAL action carrying
     * a tel: data URI, or a DIAL action with the add_call_mode extra set, whatever its data.
     */
    fun isDialIntent(activity: Activity): Boolean {
        val intent = activity.intent
        return intent?.action != null &&
                (intent.action == Intent.ACTION_VIEW || intent.action == Intent.ACTION_DIAL) &&
                intent.data != null &&
                intent.data?.scheme == "tel" ||
                (Intent.ACTION_DIAL == activity.intent?.action &&
                        activity.intent?.getBooleanExtra("add_call_mode", false) ?: false)
    }


    @JvmStatic
    fun isDialerOnly(): Boolean {
        // True only when the dialer role exists on the device and this app does not hold it.
        return hasDialerRole() && !isDialerRoleHeld()
    }

    /**
     * Asks RoleHelper whether this app currently holds the dialer role.
     */
    fun isDialerRoleHeld() = RoleHelper.isRoleHeld(MyApplication.getGlobalContext(), "android.app.role.DIALER")

    /**
     * Checks only that the dialer role exists on the device, not who holds it.
     */
    @JvmStatic
    fun hasDialerRole(): Boolean {
        return RoleHelper.hasRole(MyApplication.getGlobalContext(), "android.app.role.DIALER")
    }

    /**
     * True on Q or later when the screening role exists but this app does not hold it.
     */
    @JvmStatic
    fun isCallScreeningOnly(): Boolean {
        return canUseCallScreening() && !isCallScreeningRoleHeld()
    }

    fun isCallScreeningRoleHeld() = RoleHelper.isRoleHeld(MyApplication.getGlobalContext(),
            "android.app.role.CALL_SCREENING")

    /**
     * Requires both Q or later and an available screening role; showBlockFailedDialog falls back
     * to the dialer role when this is false.
     */
    @JvmStatic
    fun canUseCallScreening(): Boolean {
        return SdkVersion.isQOrLater() && hasCallScreeningRole()
    }

    @JvmStatic
    fun hasCallScreeningRole(): Boolean {
        return RoleHelper.hasRole(MyApplication.getGlobalContext(), "android.app.role.CALL_SCREENING")
    }

    /**
     * Same test as isCallScreeningOnly without the Q check, so on earlier versions the result
     * depends only on RoleHelper.
     */
    fun isCallScreeningRoleEnabled(): Boolean {
        return hasCallScreeningRole() && !isCallScreeningRoleHeld()
    }

    /**
     * Without CALL_PHONE the call is silently dropped and nothing is reported to the caller.
     */
    fun startCall(activity: Activity, uri: Uri?) {
        val intent = Intent(Intent.ACTION_CALL, uri)
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        activity.startActivity(intent)
    }

    /**
     * Adds the call to the shared CallEventBus, then sets the bus state, and returns the event
     * that addCall produced.
     */
    fun createCall(callInfo: CallInfo, status: CallEventSource.CallState): CallEventSource.Event {
        val callEvent = CallEventBus.getInstance().addCall(callInfo)
        CallEventBus.getInstance().setState(status)
        return callEvent
    }

    fun lookupCallInfo(context: Context, number: String?): CallInfo {
        var inMemoryNumber = number
        // Separators are stripped before lookup, so "010-1234 5678" is looked up as "01012345678",
        // and the same cleaned string goes to the private and IDD checks.
        inMemoryNumber = PhoneNumberUtils.stripSeparators(inMemoryNumber)
        val realm = RealmHelper.openRealm()
        val callInfo = CallEventUtils.getCallInfo(context, realm, inMemoryNumber)
        // The private-number check and then the IDD check adjust the looked-up CallInfo in place,
        // in this order.
        CallEventUtils.checkPrivateNumber(context, callInfo, inMemoryNumber)
        CallEventUtils.applyIddCheck(callInfo, inMemoryNumber)
        callInfo.time = System.currentTimeMillis()
        // A call that rings through while quiet mode silences the phone gets the auto SMS reply.
        callInfo.autoReply = QuietModeManager.getInstance().quietModeActive

        // Closes the database opened at the start of the lookup.
        realm.close()
        return callInfo
    }

    /**
     * Maps a role to the dialog_type code for the guide screen. On Nougat or later it gives 7 for
     * call screening and 3 for any other role. On Marshmallow alone the two DeviceSupport checks
     * give 4 or 5, else 6. Below Marshmallow it always gives 6.
     */
    fun getRoleStatusCode(role: String): Int {
        return if (SdkVersion.isNougatOrLater()) {
            if ("android.app.role.CALL_SCREENING" == role) {
                7
            } else 3
        } else if (SdkVersion.isMarshmallowOrLater()) {
            when {
                DeviceSupport.isSamsung() -> 4
                DeviceSupport.isLge() -> 5
                else -> 6
            }
        } else 6
    }

    /**
     * Before Marshmallow the outgoing-calls permission alone is enough; from Marshmallow on the
     * app must also hold the dialer role.
     */
    @JvmStatic
    fun isRoleSupported(): Boolean {
        if (!PermissionHelper.hasOutgoingCallsPermission()) {
            return false
        }
        return if (SdkVersion.isBeforeMarshmallow()) {
            true
        } else isDialerRoleHeld()
    }

    @SuppressLint("MissingPermission")
    @JvmStatic
    fun hasCallCapablePhoneAccount(context: Context): Boolean {
        // Any version below Marshmallow returns false, and so does a missing READ_PHONE_STATE
        // grant.
        if (!SdkVersion.isLollipopOrLater()) {
            return false
        }
        if (!PermissionHelper.isPermissionGranted(Manifest.permission.READ_PHONE_STATE)) {
            return false
        }
        if (!SdkVersion.isMarshmallowOrLater()) {
            return false
        }
        var ret = false
        // A null TelecomManager leaves the result false.
        val telecomManager = context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager?
        val phoneAccountHandleList: List<PhoneAccountHandle>
        if (telecomManager != null) {
            phoneAccountHandleList = telecomManager.callCapablePhoneAccounts
            // Stops at the first call-capable account whose capabilities include flag 64, skipping
            // handles that resolve to no account; with no accounts the loop never runs and the
            // result stays false.
            for (phoneAccountHandle in phoneAccountHandleList) {
                val account = telecomManager.getPhoneAccount(phoneAccountHandle)
                if (account != null && account.hasCapabilities(64)) {
                    ret = true
                    break
                }
            }
        }

        return ret
    }

    /**
     * Builds three display lines for the blocked call and bumps the block counter. If the dialog
     * or the notification setting is on, it starts BlockCallNotifyService with both flags, the
     * parcel and the CallInfo. The return value tells whether anything was shown.
     */
    fun blockCall(context: Context, callInfo: CallInfo): Boolean {
        // Only the value "new-drop" changes anything here, the dialog duration.
        val action = AppSettings.getInstance().getString("normalaction")
        val parcel = BlockCallParcel()
        // With no number, line1 carries the name and line2 stays unset; otherwise line1 shows the
        // formatted number and line2 the name.
        if (TextUtils.isEmpty(callInfo.number)) {
            parcel.line1 = context.getString(R.string.block_call_dialog_title) + callInfo.name
        } else {
            parcel.line1 = context.getString(R.string.block_call_dialog_title) +
                    CallNumberUtils.formatNumber(callInfo.number)
            parcel.line2 = callInfo.name
        }
        parcel.line3 = callInfo.category
        // For PRIVATE_NUMBER and IDD_NUMBER the reason text goes into line2 if that is empty,
        // otherwise into line3 if that is empty, otherwise nowhere. Example: no number, name
        // "Shop", category "spam", PRIVATE_NUMBER gives line1 title+"Shop", the private-number
        // text in line2, and "spam" kept in line3. Other block reasons leave the lines as built.
        when {
            // BLOCK_ALL always shows its reason: in line2 with line3 cleared when line2 is empty,
            // otherwise in line3, replacing the category.
            callInfo.type === CallInfo.BlockReason.BLOCK_ALL -> {
                if (TextUtils.isEmpty(parcel.line2)) {
                    parcel.line2 = context.getString(R.string.block_history_reason_block_all)
                    parcel.line3 = ""
                } else {
                    parcel.line3 = context.getString(R.string.block_history_reason_block_all)
                }
            }
            callInfo.type === CallInfo.BlockReason.PRIVATE_NUMBER -> if (TextUtils.isEmpty(parcel.line2)) {
                parcel.line2 = context.getString(R.string.block_history_reason_private_number)
            } else if (TextUtils.isEmpty(parcel.line3)) {
                parcel.line3 = context.getString(R.string.block_history_reason_private_number)
            }
            callInfo.type === CallInfo.BlockReason.IDD_NUMBER -> if (TextUtils.isEmpty(parcel.line2)) {
                parcel.line2 = context.getString(R.string.idd_number)
            } else if (TextUtils.isEmpty(parcel.line3)) {
                parcel.line3 = context.getString(R.string.idd_number)
            }
        }
        // add blockCnt
        AppSettings.getInstance().putLong2("blockCnt", AppSettings.getInstance().getLong("blockCnt") + 1)
        // The counter above rises on every block, even when both of these settings are off.
        val showDialog = AppSettings.getInstance().getBool("showBlockDialog")
        val showNotification = AppSettings.getInstance().getBool("shownotify")
        if (showDialog || showNotification) {
            val i = Intent()
            //new-drop 모드에서는 차단통화 알림창 표시 시간을 4초로 설정
            if (showDialog && action == "new-drop") {
                parcel.duration = 4000
            }
            i.action = "com.pelmetro.callfilter.start_block_notify"
            i.putExtra("extra_show_block_dialog", showDialog)
            i.putExtra("extra_show_bloc_notification", showNotification)
            i.putExtra("extra_block_dialog_parcel_info", parcel)
            i.putExtra("extra_block_notification_call_info", callInfo)
            i.setClass(context, BlockCallNotifyService::class.java)
            BaseForegroundService.startService(context, i)
        }
        return showDialog || showNotification
    }

    /**
     * Returns without any reminder when RoleHelper yields no request intent. Otherwise it launches
     * the system request, for a result when given an Activity, and then always queues the guide
     * screen with the role's status code.
     */
    fun requestRole(context: Context, role: String, requestCode: Int = 0) {
        val intent = RoleHelper.createRoleRequestIntent(context, role) ?: return
        if (context is Activity) {
            ActivityCompat.startActivityForResult(context, intent, requestCode, null)
        } else {
            AppUtils.startActivityIfAlive(context, intent)
        }
        val statusCode = getRoleStatusCode(role)
        showDefaultPhoneReminder(context, statusCode)
    }

    /**
     * Returns true only when a request intent was created and started. It returns false when the
     * role is unavailable, no intent exists, or no activity handles it. The context must not be
     * null.
     */
    fun requestCallScreeningRole(context: Context?, requestCode: Int): Boolean {
        if (!hasCallScreeningRole()) return false
        try {
            val started = RoleHelper.createRoleRequestIntent(context!!, "android.app.role.CALL_SCREENING")?.let { intent ->
                if (context is Activity) {
                    ActivityCompat.startActivityForResult(context, intent, requestCode, null)
                } else {
                    // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK; assigning flags
                    // replaces any flags set by RoleHelper.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    AppUtils.startActivityIfAlive(context, intent)
                }
                true
            } ?: false
            return started
        } catch (_: ActivityNotFoundException) {
            return false
        }
    }

    /**
     * Same flow and results as requestCallScreeningRole, applied to the dialer role.
     */
    fun requestDialerRole(context: Context, requestCode: Int): Boolean {
        if (!hasDialerRole()) return false
        try {
            val started = RoleHelper.createRoleRequestIntent(context, "android.app.role.DIALER")?.let { intent ->
                if (context is Activity) {
                    ActivityCompat.startActivityForResult(context, intent, requestCode, null)
                } else {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    AppUtils.startActivityIfAlive(context, intent)
                }
                true
            } ?: false
            return started
        } catch (_: ActivityNotFoundException) {
            return false
        }
    }

    /**
     * Returns the part after the scheme with only spaces removed, so "tel:010 1234" gives
     * "0101234"; a null URI gives an empty string.
     */
    fun getPhoneNumber(uri: Uri?): String {
        var phoneNumber = ""
        if (uri != null && uri.schemeSpecificPart != null) {
            phoneNumber = uri.schemeSpecificPart.replace(" ", "")
        }
        return phoneNumber
    }

    /**
     * Waits one second on GlobalScope, then opens the guide screen with the status code as
     * dialog_type. NEW_TASK with CLEAR_TASK lets it start from a non-Activity context on a fresh
     * task. NO_HISTORY and EXCLUDE_FROM_RECENTS keep it out of the back stack and recents.
     */
    fun showDefaultPhoneReminder(context: Context, status: Int) {
        GlobalScope.launch {
            delay(1000)
            val intent = Intent(MyApplication.getGlobalContext(), PermissionGuideDialogActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("dialog_type", status)
            context.startActivity(intent)
        }
    }

    /**
     * Shows the dialed URI with a single dial button; any dismissal finishes the activity, so the
     * activity ends with the dialog.
     */
    fun showCallLogDialDialog(activity: Activity) {
        val dialog = SimpleAppDialog(activity)
                .setIconResource(false, 0)
                .setTitleText(null)
                .setMessageText(activity.intent.dataString ?: "")
                .setFirstButtonText(activity.getString(R.string.call_log_context_menu_dial))
                .setListener(object : SimpleAppDialog.Listener {
                    override fun onFirst() {
                        startCall(activity, activity.intent.data)
                    }

                    override fun onSecond() {}
                })
                .setSecondButtonVisible(false)
        dialog.setOnDismissListener {
            activity.finish()
        }
        dialog.show()
    }

    /**
     * Skips the dialog when the screening role is not both available and unheld, or when the user
     * chose never to see it. In that case the listener runs at once with a null dialog, so callers
     * continue on the same path either way.
     */
    fun showBlockFailedDialogIfNeeded(listener: DialogInterface.OnDismissListener?) {
        if (!isCallScreeningRoleEnabled() || AppSettings.getInstance().getBool("pref_in_call_tutorial_blocked_failed_never_show")) {
            listener?.onDismiss(null)
        } else {
            showBlockFailedDialog(MyApplication.getGlobalContext(), listener)
        }
    }

    fun showBlockFailedDialog(context: Context, listener: DialogInterface.OnDismissListener?) {
        val displayCount = AppSettings.getInstance().getInt("pref_in_call_tutorial_blocked_failed_display_count")
        // The count starts at 0 and rises on each dismissal, so the ignore button first appears on
        // the third display.
        val showIgnoreButton = displayCount >= 2
        // Picks both the message text and the role that the first button opens.
        val useCallScreening = canUseCallScreening()
        val dialog = SimpleAppDialog(context)
                .setIconResource(true, R.drawable.image_block_failed)
                .setTitleText(context.getString(R.string.block_fail_dialog_title))
                .setMessageText(context.getString(if (useCallScreening)
                    R.string.block_fail_dialog_content_default_caller_id else R.string.block_fail_dialog_content))
                .setFirstButtonText(context.getString(R.string.block_fail_dialog_button))
                .setListener(object : SimpleAppDialog.Listener {
                    override fun onFirst() {
                        // Opens system settings for the chosen role, passing 3.
                        SystemSettingsResultActivity.startForRole(context,
                                if (useCallScreening) "android.app.role.CALL_SCREENING" else "android.app.role.DIALER",
                                3)
                    }

                    // Sets the never-show flag that showBlockFailedDialogIfNeeded checks.
                    override fun onSecond() {
                        AppSettings.getInstance().putBoolean2("pref_in_call_tutorial_blocked_failed_never_show", true)
                    }
                })
                .setSecondButtonVisible(showIgnoreButton)
                .setSecondButtonText(context.getString(R.string.block_fail_dialog_ignore))
        // Every dismissal increments the display count, which gates the ignore button on later
        // displays; the caller's listener runs after it.
        dialog.setOnDismissListener { dismissDialog: DialogInterface? ->
            AppSettings.getInstance().putInt2("pref_in_call_tutorial_blocked_failed_display_count", displayCount + 1)
            listener?.onDismiss(dismissDialog)
        }
        dialog.show()
    }

    /**
     * Requests the role with requestCode 0.
     */
    fun requestRoleWithoutCode(context: Context, role: String) {
        requestRole(context, role)
    }

    /**
     * Maps call types 1, 2 and 6 to "in", "out" and "block"; every other value becomes "missed".
     */
    fun getCallTypeName(callType: Int): String {
        return when (callType) {
            1 -> "in"
            2 -> "out"
            6 -> "block"
            else -> "missed"
        }
    }
}
