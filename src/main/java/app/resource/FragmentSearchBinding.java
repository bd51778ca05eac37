/*
 * Collects permission entries and options through chained setters. request() then checks each
 * entry and either answers the listener directly or starts PermissionActivity with the missing
 * entries. An entry can be a platform permission name, a permission group label, the overlay
 * permission, or one of two default-app role names, and isMissing checks each kind through
 * PermissionHelper in its own way. The self-typed parameter lets the setters return the concrete
 * subclass, so a chain keeps its type.
 */
package app.resource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelmetro.callfilter.activity.PermissionActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.compat.PermissionHelper;
import permission.PermissionListener;

/**
 * Builds a permission request: the entries to ask for (platform permission groups, permissions,
 * the overlay permission or the default-app roles) and how to ask. request() answers at once when
 * nothing is missing, otherwise PermissionActivity walks the user through the missing entries.
 *
 * @param <T> the concrete builder, returned by each setter
 */
public class FragmentSearchBinding<T extends FragmentSearchBinding<T>> {
    public final Context context;
    /**
     * Kept in insertion order with no de-duplication, so an entry added twice is checked twice and
     * can appear twice in the missing list.
     */
    public final List<String> permissions = new ArrayList<String>();
    public boolean showRationale = false;
    public boolean showSettingsDialog = false;
    public boolean silent = false;
    public boolean required = true;
    /**
     * -1 means no request code was given.
     */
    public int requestCode = -1;
    public PermissionListener listener = null;

    public FragmentSearchBinding(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        // The unchecked cast holds as long as each subclass passes itself as T.
        return (T) this;
    }

    public T permission(String permission) {
        return permissions(permission);
    }

    public T permissions(String... permissions) {
        // Appends, so repeated calls accumulate entries instead of replacing them.
        this.permissions.addAll(Arrays.asList(permissions));
        return self();
    }

    public T showRationale(boolean showRationale) {
        this.showRationale = showRationale;
        return self();
    }

    public T showSettingsDialog(boolean showSettingsDialog) {
        this.showSettingsDialog = showSettingsDialog;
        return self();
    }

    /**
     * A silent request only reports what is missing and shows nothing.
     */
    public T silent(boolean silent) {
        this.silent = silent;
        return self();
    }

    public T setRequired(boolean required) {
        this.required = required;
        return self();
    }

    /**
     * With a code other than -1 and an activity context, PermissionActivity is started for a result.
     */
    public T requestCode(int requestCode) {
        this.requestCode = requestCode;
        return self();
    }

    public T setListener(PermissionListener listener) {
        this.listener = listener;
        return self();
    }

    private static boolean isMissing(String entry) {
        // The overlay permission and the two default-app roles are handled first because they are
        // not ordinary runtime permissions. A role entry counts as missing when PermissionHelper
        // says its onboarding should show.
        if ("android.permission.SYSTEM_ALERT_WINDOW".equals(entry)) {
            return !PermissionHelper.hasOverlayPermission();
        }
        if ("permission_group_default_phone".equals(entry)) {
            return PermissionHelper.shouldShowDefaultPhoneOnboarding();
        }
        if ("permission_group_default_caller_id".equals(entry)) {
            return PermissionHelper.shouldShowDefaultCallerIdOnboarding();
        }
        // Next come group labels: the entry is missing if any currently missing group carries that
        // exact label.
        for (PermissionHelper.PermissionGroup group : PermissionHelper.getMissingPermissionGroups()) {
            if (group.label.equals(entry)) {
                return true;
            }
        }
        // Anything else is treated as a single platform permission only when it has the
        // android.permission. prefix; any other unknown string counts as granted.
        return entry.startsWith("android.permission.") && PermissionHelper.hasMissingPermissions(new String[]{entry});
    }

    public void request() {
        List<String> missing = new ArrayList<String>();
        for (String entry : permissions) {
            if (isMissing(entry)) {
                missing.add(entry);
            }
        }
        // Nothing missing, including an empty permissions list, answers onGranted at once, even in
        // silent mode.
        if (missing.isEmpty()) {
            if (listener != null) {
                listener.onGranted();
            }
            return;
        }
        // Silent mode reports the missing entries to the listener and starts no screen.
        if (silent) {
            if (listener != null) {
                listener.onDenied(missing);
            }
            return;
        }
        Intent intent = new Intent(context, PermissionActivity.class);
        // Only the missing entries are passed on, not everything that was requested.
        intent.putExtra("permission_groups", missing.toArray(new String[0]));
        // Starting for a result needs both a request code and an Activity context; otherwise the
        // activity is started normally.
        if (requestCode != -1 && context instanceof Activity) {
            PermissionActivity.Companion.startForResultWithListener((Activity) context, intent, listener, requestCode);
        } else {
            if (!(context instanceof Activity)) {
                // Starting an activity from a non-activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            PermissionActivity.Companion.startWithListener(context, intent, listener);
        }
    }
}
