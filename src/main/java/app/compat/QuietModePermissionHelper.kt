/*
 * Asks for notification policy access before quiet mode can be used, or adds the zen rule when
 * access is already granted. The dialog reports the outcome through the caller's callback. Its
 * first button hands off to the system settings request, while its second button and its close
 * button report a denial.
 */
package app.compat

import android.content.Context
import app.permission.PermissionResultCallback
import com.pelmetro.callfilter.R
import com.pelmetro.callfilter.dialog.BasicSystemWarningDialog

class QuietModePermissionHelper(){
    fun requestQuietModePermission(context: Context?, callback: PermissionResultCallback?): Boolean {
        // Returns true only when the dialog was shown; a null context or a version before Nougat
        // does nothing and returns false.
        var ret = false
        if (context != null && SdkVersion.isNougatOrLater()) {
            if (PermissionHelper.needsNotificationPolicyAccess(context)) {
                showQuietModePermissionDialog(context, callback)
                ret = true
            } else {
                ZenModeHelper.addZenRule(context)
            }
        }
        return ret
    }

    fun showQuietModePermissionDialog(context: Context, callback: PermissionResultCallback?) {
        val leftConfirmDialog = BasicSystemWarningDialog.Builder(context)
            .setTitleRes(R.string.permission_allow_quietmode_title)
            .setMessageRes(R.string.permission_allow_quietmode_content)
            .setListener(QuietModeDialogCallback(context, callback))
            .build()
        leftConfirmDialog.setOnCloseClickListener {
            if (callback != null) {
                callback.onDenied()
            }
        }
        leftConfirmDialog.setCancelable(false)
        leftConfirmDialog.show()
    }

    class QuietModeDialogCallback(private val context: Context, private val callback: PermissionResultCallback?) :
        BasicSystemWarningDialog.Callback {
        override fun onFirstButtonClick() {
            PermissionHelper.requestSystemSettingsResult(context, callback)
        }

        override fun onSecondButtonClick() {
            callback?.onDenied()
        }

    }
}
