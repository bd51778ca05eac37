package com.pelmetro.callfilter.activity;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import app.compat.PermissionHelper;
import app.permission.PermissionResultCallback;

/**
 * Opens a system settings screen (notification access 1001, notification policy access 1002, or a
 * default-app role request) and finishes when the user comes back, handing on the outcome: the
 * role screen's result code, or the callback's onGranted/onDenied.
 */
public class SystemSettingsResultActivity extends Activity {
    /**
     * Result when the default apps settings were opened instead of the role dialog, whatever that
     * screen returned.
     */
    public static final int RESULT_REDIRECTED = 901;

    /**
     * The callback of the pending settings request; one at a time.
     */
    public static PermissionResultCallback pendingCallback = null;

    private int requestCode;
    /**
     * Set once a settings screen has been started, so onRestart finishes only after coming back
     * from it.
     */
    private boolean launched = false;

    private static Intent createIntent(Context context, int requestCode) {
        Intent intent = new Intent(context, SystemSettingsResultActivity.class);
        intent.putExtra("request_code", requestCode);
        // Starting from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Opens the notification access settings with a hint dialog above them.
     */
    public static void startWithMessage(Context context, int requestCode, int titleRes, int messageRes) {
        context.startActivity(createIntent(context, requestCode)
                .putExtra("title_res", titleRes)
                .putExtra("message_res", messageRes));
    }

    public static void startWithCallback(Context context, int requestCode, PermissionResultCallback callback) {
        // Set before starting, since finishWithResult reads it. A second request replaces the
        // first callback, which is then never called.
        pendingCallback = callback;
        context.startActivity(createIntent(context, requestCode));
    }

    /**
     * The intent that asks for a default-app role. Source 0 is the onboarding, which starts the
     * intent for its result itself; other sources (settings 1, records 2, block failure 3) are
     * started here.
     */
    public static Intent startForRole(Context context, String role, int source) {
        // Request code 0, so the role screen's result also arrives under code 0.
        Intent intent = createIntent(context, 0).putExtra("role", role).putExtra("source", source);
        // Source 0 only builds the intent, for the caller to start for its result.
        if (source != 0) {
            context.startActivity(intent);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestCode = getIntent().getIntExtra("request_code", 0);
        // Not again after a recreation, which would open the settings a second time.
        if (savedInstanceState == null) {
            launchSettings();
        }
    }

    private void launchSettings() {
        launched = true;
        String role = getIntent().getStringExtra("role");
        try {
            if (role != null) {
                if (getIntent().getBooleanExtra("key.redirect.setting", false)
                        || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // Asked before: the system no longer shows the role dialog, so the default
                    // apps settings are opened instead.
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS), RESULT_REDIRECTED);
                } else {
                    RoleManager roleManager = (RoleManager) getSystemService(Context.ROLE_SERVICE);
                    startActivityForResult(roleManager.createRequestRoleIntent(role), requestCode);
                }
            } else if (requestCode == 1001) {
                // startActivity, not for a result: this screen gives none, so onRestart or
                // onNewIntent finishes.
                startActivity(PermissionHelper.buildNotificationListenerIntent(this, true,
                        getIntent().getIntExtra("title_res", 0), getIntent().getIntExtra("message_res", 0)));
            } else if (requestCode == 1002) {
                startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), requestCode);
            } else {
                // Finishes at once, without calling the pending callback.
                finish();
            }
        } catch (ActivityNotFoundException e) {
            // No activity handles the intent. The result is cancelled, and a pending callback gets
            // onDenied unless 1002 access is already granted.
            finishWithResult(RESULT_CANCELED);
        }
    }

    @Override
    protected void onActivityResult(int code, int resultCode, Intent data) {
        super.onActivityResult(code, resultCode, data);
        // A redirect reports RESULT_REDIRECTED whatever the default apps screen returned.
        finishWithResult(code == RESULT_REDIRECTED ? RESULT_REDIRECTED : resultCode);
    }

    /**
     * Brought back to the front by PermissionHelper once notification access was granted.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any new intent counts as granted.
        finishWithResult(RESULT_OK);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from a settings screen that gives no result.
        if (launched && requestCode == 1001) {
            // Reports OK whether or not access was granted; the callback decides from its own
            // check.
            finishWithResult(RESULT_OK);
        }
    }

    private void finishWithResult(int resultCode) {
        // Taken and cleared first, so the callback is answered at most once, even if two paths
        // finish.
        PermissionResultCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            // The answer comes from the current access state, not the result code. Only request
            // 1002 checks it; every other request, 1001 included, gets onDenied.
            if (requestCode == 1002 && !PermissionHelper.needsNotificationPolicyAccess(this)) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        }
        // Set before finish, so the starter of a role intent receives this code.
        setResult(resultCode);
        finish();
    }
}
