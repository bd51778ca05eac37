package com.pelmetro.callfilter.gcm;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * OK on a pushed message: the dialog is the activity's only content, so the activity ends with it.
 */
public class OkDismissListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    public OkDismissListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before the activity ends, so it does not outlive its window.
        dialog.dismiss();
        activity.finish();
    }
}
