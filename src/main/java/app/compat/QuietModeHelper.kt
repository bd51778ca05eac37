/*
 * Decides whether quiet mode needs the notification-policy access prompt, and when it does shows a
 * warning dialog that cannot be cancelled; its buttons report back through a
 * PermissionResultCallback.
 */
package app.compat

import android.content.Context
import android.view.View
import com.pelmetro.callfilter.R
import com.pelmetro.callfilter.dialog.BasicSystemWarningDialog
import com.pelmetro.callfilter.util.CallEventUtils
import permission.PermissionResultCallback

internal class QuietModeHelper {
    fun tryEnableQuietMode(
        applicationContext: Context?,
        permissionResultCallback: PermissionResultCallback?
    ): Boolean {
        // Returns true only when the dialog was shown. A null context, a pre-Nougat device,
        // another call action or already granted access all give false, the last after adding the
        // zen rule.
        applicationContext?.let {
            val action = CallEventUtils.getCallAction(it)
            if (SdkVersion.isNougatOrLater() && "old-mute" == action) {
                if (PermissionHelper.needsNotificationPolicyAccess(it)) {
                    showQuietModeDialog(it, permissionResultCallback)
                    return true
                } else {
                    ZenModeHelper.addZenRule(it)
                }
            }
        }
        return false
    }

    fun showQuietModeDialog(context: Context, callback: PermissionResultCallback?) {
        val dialog = BasicSystemWarningDialog.Builder(context)
            .setTitleRes(R.string.permission_allow_quietmode_title)
            .setMessageRes(R.string.permission_allow_quietmode_content)
            .setCallback(QuietModeCallback(context, callback))
            .build()
        // The positive button only reports completion; requesting the settings screen happens
        // through the dialog callback's onConfirm.
        dialog.setPositiveClickListener { v -> onDismissClicked(callback, v) }
        dialog.setCancelable(false)
        dialog.show()
        dialog.setCanceledOnTouchOutside()
    }

    private class QuietModeCallback(
        private val context: Context,
        private val resultCallback: PermissionResultCallback?
    ) :
        BasicSystemWarningDialog.Callback {
        override fun onDismiss() {
            resultCallback?.onFinished()
        }

        override fun onConfirm() {
            // Sends the user to system settings for the access and hands the result callback on.
            PermissionHelper.requestSystemSettingsResult(context, resultCallback)
        }
    }

    companion object {
        private fun onDismissClicked(
            callback: PermissionResultCallback?,
            view: View
        ) {
            callback?.onFinished()
        }
    }
}
