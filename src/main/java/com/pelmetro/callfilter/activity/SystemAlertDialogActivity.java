package com.pelmetro.callfilter.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import app.permission.SystemDialogActivity;

/**
 * The hint shown above a system settings screen: image, title, message and a button that closes
 * it, all from the extras key.image, key.title, key.message and key.positive.btn.text.
 */
public class SystemAlertDialogActivity extends SystemDialogActivity {
    @Override
    public Dialog createDialog(Activity activity) {
        // Without extras, every text reads as null and the icon as 0.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(extras.getString("key.title"))
                .setMessage(extras.getString("key.message"))
                .setPositiveButton(extras.getString("key.positive.btn.text"), (dialog, which) -> dialog.dismiss());
        // 0 means no image; otherwise a drawable resource id.
        int image = extras.getInt("key.image", 0);
        if (image != 0) {
            builder.setIcon(image);
        }
        return builder.create();
    }
}
