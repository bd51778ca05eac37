/*
 * Shows a cancelable alert whose message and single button label come from
 * SystemDialogActivity.dialogTexts under dialogType; the button only dismisses it.
 */
package com.pelmetro.callfilter.activity

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.permission.SystemDialogActivity
import com.pelmetro.callfilter.R

class PermissionGuideDialogActivity : SystemDialogActivity() {
    companion object {
        private fun dismissOnClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    override fun createDialog(activity: Activity): Dialog {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
        builder.setCancelable(true)
        // The !! requires an entry for dialogType; PermissionActivity sends types 1 and 2.
        builder.setMessage(SystemDialogActivity.dialogTexts[dialogType]!!.first)
        builder.setPositiveButton(SystemDialogActivity.dialogTexts[dialogType]!!.second) { dialog, which -> PermissionGuideDialogActivity.dismissOnClick(dialog, which) }
        return builder.create()
    }
}
