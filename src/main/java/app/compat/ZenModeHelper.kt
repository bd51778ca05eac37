/*
 * Manages Do Not Disturb through one automatic zen rule backed by KumaConditionProviderService.
 * addZenRule registers the rule and stores its id under automatic_rule_id, which applySilentMode
 * and removeZenRule read back; setDnd switches the rule by sending the prebuilt enable or disable
 * condition to that service. The rule URI, priority and both conditions are built once at
 * initialization on Nougat or later and are null earlier. Every path that switches DnD requires
 * Nougat or later and granted notification-policy access.
 */
package app.compat

import android.app.AutomaticZenRule
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.service.notification.Condition
import app.analytics.Analytics2
import com.pelmetro.callfilter.MyApplication
import com.pelmetro.callfilter.service.KumaConditionProviderService
import com.pelmetro.callfilter.util.CallEventUtils
import com.pelmetro.callfilter.util.CallInfo
import app.list.AppSettings

internal object ZenModeHelper {
    private val priority: Int?
    private val ruleUri: Uri?
    val enableCondition: Condition?
    val disableCondition: Condition?
    fun getPriority(): Int? {
        return priority
    }

    @JvmStatic
    fun setDnd(context: Context, enable: Boolean): Boolean {
        // Returns true once the condition is sent; before Nougat or without policy access it
        // returns false with no analytics event and no notification.
        if (SdkVersion.isNougatOrLater()) {
            val needDndPermission = PermissionHelper.needsNotificationPolicyAccess(context)
            if (!needDndPermission) {
                if (enable) {
                    Analytics2.logFlurryEvent("dnd_mode", "dnd_on")
                } else {
                    Analytics2.logFlurryEvent("dnd_mode", "dnd_off")
                }
                // Both conditions carry ruleUri, so they address the rule that addZenRule
                // registered with the same URI.
                KumaConditionProviderService.notifyDnd(if (enable) enableCondition else disableCondition)
                return true
            }
        }
        return false
    }

    /**
     * Silences the phone through the app's zen rule when one was added; false when the rule or the
     * policy access is missing, so the caller changes the ringer itself.
     */
    @JvmStatic
    fun applySilentMode(context: Context, enable: Boolean): Boolean {
        val id = AppSettings.getInstance().getString("automatic_rule_id") ?: return false
        if (!SdkVersion.isNougatOrLater() || PermissionHelper.needsNotificationPolicyAccess(context)) {
            return false
        }
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return notificationManager.getAutomaticZenRule(id) != null && setDnd(context, enable)
    }

    @JvmStatic
    fun isDndOn(context: Context?): Boolean {
        if (SdkVersion.isNougatOrLater()) {
            val notificationManager =
                context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Any filter other than ALL counts as on, so priority-only and alarms-only modes also
            // give true.
            return notificationManager.currentInterruptionFilter != NotificationManager.INTERRUPTION_FILTER_ALL
        }
        return false
    }

    @JvmStatic
    fun toggleVibrateOnlyOff() {
        val toggleOn =
            AppSettings.getInstance().getBool("toggleVibrateOnly")
        // Acts only while the vibrate-only toggle is set and clears it before restoring, so a
        // second call does nothing.
        if (!toggleOn) {
            return
        }
        AppSettings.getInstance().putBoolean2("toggleVibrateOnly", false)
        val audioManager = MyApplication.getAudioManager()
        if (audioManager != null) {
            val previousMode =
                AppSettings.getInstance().getInt("pre_dnd_ringer_mode")
            // Example: a saved RINGER_MODE_NORMAL is restored, while a saved vibrate mode leaves
            // the current ringer untouched.
            if (previousMode != AudioManager.RINGER_MODE_VIBRATE) {
                audioManager.ringerMode = previousMode
            }
        }
        val context: Context = MyApplication.getGlobalContext()
        // Ends by turning DnD on through the zen rule, subject to setDnd's own level and access
        // checks.
        setDnd(context, true)
    }

    @JvmStatic
    fun removeZenRule(context: Context?): Boolean {
        context?.let {
            // Returns the platform's removal result, or false when the context or stored id is
            // missing; the stored id stays in settings after removal.
            AppSettings.getInstance().getString("automatic_rule_id")?.let { id ->
                return (it.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).removeAutomaticZenRule(
                    id
                )
            }
        }
        return false
    }

    @JvmStatic
    fun addZenRule(context: Context): Boolean {
        if (SdkVersion.isNougatOrLater()) {
            val mNotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val mRules = mNotificationManager.automaticZenRules
            // A rule is added only when the app owns no automatic rules yet, so later calls add no
            // duplicate and return false.
            if (mRules.isEmpty()) {
                val condition = ComponentName(
                    context.packageName,
                    KumaConditionProviderService::class.java.name
                )
                // The rule points at the condition provider service and ruleUri, with the filter
                // from priority, which is INTERRUPTION_FILTER_NONE on Nougat or later.
                val mRule = AutomaticZenRule(
                    "CallDefender",
                    condition,
                    ruleUri,
                    getPriority() ?: NotificationManager.INTERRUPTION_FILTER_NONE,
                    true
                )
                val returnVal = mNotificationManager.addAutomaticZenRule(mRule)
                // The returned id is the one applySilentMode and removeZenRule look up later.
                AppSettings.getInstance().putString2("automatic_rule_id", returnVal)
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun maybeEnableDnd(context: Context, info: CallInfo?) {
        if (SdkVersion.isNougatOrLater() && !PermissionHelper.needsNotificationPolicyAccess(context) && info != null) {
            // DnD is forced only on Pie or later, for a call marked to block, when the call action
            // is old-mute; the toggle flag records that it was turned on.
            if (SdkVersion.isPieOrLater() && info.shouldBlock && "old-mute" == CallEventUtils.getCallAction(
                    context
                )
            ) {
                setDnd(context, true)
                AppSettings.getInstance().putBoolean2("toggle", true)
            }
        }
    }

    init {
        priority = if (SdkVersion.isNougatOrLater()) {
            NotificationManager.INTERRUPTION_FILTER_NONE
        } else {
            null
        }
        ruleUri = if (SdkVersion.isNougatOrLater()) {
            Uri.Builder().scheme("condition")
                .authority("com.pelmetro.callfilter")
                .path("filter_kuma")
                .build()
        } else {
            null
        }
        enableCondition = if (SdkVersion.isNougatOrLater()) {
            // ruleUri is non-null whenever this branch runs, since it was built under the same
            // Nougat check.
            Condition(
                ruleUri!!, "enable dnd",
                Condition.STATE_TRUE
            )
        } else {
            null
        }
        disableCondition = if (SdkVersion.isNougatOrLater()) {
            Condition(
                ruleUri!!, "disable dnd",
                Condition.STATE_FALSE
            )
        } else {
            null
        }
    }
}
