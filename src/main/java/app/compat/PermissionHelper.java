/*
 * Answers whether runtime permissions, overlay, notification-listener, battery and Do Not Disturb
 * access are in place, and builds or starts the intents and dialogs that ask for what is missing.
 * Permission checks go through isPermissionGranted, which shares the static permissionCache with
 * every caller. hasMissingPermissions wraps isPermissionGranted and reports nothing missing before
 * Marshmallow. The group helpers walk the permission groups from CompatFacade and reduce each
 * group to its denied members, which feeds requestMissingPermissions and getMissingGroupLabels.
 * The notification-listener flow returns a settings intent, can show an explanation dialog, and
 * polls until access is granted before sending the user back through buildActivityIntent.
 */
package app.compat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.pelmetro.callfilter.MainActivity;
import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SystemAlertDialogActivity;
import com.pelmetro.callfilter.activity.SystemSettingsResultActivity;

import app.list.AppSettings;
import app.permission.PermissionResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class PermissionHelper {

    /**
     * Intent that brings the user back to the app after a system settings screen.
     */
    public static Intent getLaunchIntent(Context ctx) {
        // The target depends on the type of ctx: a SystemSettingsResultActivity is reopened, and
        // any other context goes to MainActivity.
        return buildActivityIntent(ctx);
    }

    /**
     * Before Marshmallow, overlays need no runtime grant, so the result is true without asking
     * Settings.
     */
    public static boolean hasOverlayPermission() {
        return !SdkVersion.isMarshmallowOrLater()
                || Settings.canDrawOverlays(MyApplication.getAppContext());
    }

    @TargetApi(23)
    public static void requestSystemSettingsResult(Context ctx, PermissionResultCallback callback) {
        // A null context does nothing; otherwise the activity is started with request code 1002
        // and the given callback.
        if (ctx != null) {
            SystemSettingsResultActivity.startWithCallback(ctx, 1002, callback);
        }
    }

    /**
     * True only for API 24 through 27, that is, from Nougat up to but not including Pie.
     */
    public static boolean isNougatThroughOreo() {
        return SdkVersion.isNougatOrLater() && SdkVersion.isBeforePie();
    }

    /**
     * Pairs a display label with the permission names that belong to it;
     * hasGrantedPrimaryPermissions treats the first entry as the group's primary permission.
     */
    public static class PermissionGroup {
        public String label;
        public String[] permissions;

        public PermissionGroup(String l, List<String> p) {
            // Copies the list into a new array of the same size, so later changes to the list are
            // not seen by the group.
            this(l, p.toArray(new String[p.size()]));
        }

        public PermissionGroup(String l, String[] p) {
            label = l;
            permissions = p;
        }
    }

    public static final String phonePermissionGroup;
    public static final String contactsPermissionGroup;
    public static final String storagePermissionGroup;
    public static final String callLogPermissionGroup;

    static {
        SdkVersion.isMarshmallowOrLater();
        phonePermissionGroup = "android.permission-group.PHONE";
        SdkVersion.isMarshmallowOrLater();
        contactsPermissionGroup = "android.permission-group.CONTACTS";
        SdkVersion.isMarshmallowOrLater();
        storagePermissionGroup = "android.permission-group.STORAGE";
        SdkVersion.isPieOrLater();
        callLogPermissionGroup = "android.permission-group.CALL_LOG";
    }

    /**
     * Both fields are fetched once, when the class loads, and are reused for the life of the
     * process.
     */
    public static final String[] allPermissions = CompatFacade.getPhoneStatePermissions();

    public static final List<PermissionGroup> permissionGroups = CompatFacade.getPermissionGroups();

    /**
     * Maps each permission name to its last check result; all callers share it, and as a Hashtable
     * each call on it is synchronized.
     */
    public static Hashtable<String, Boolean> permissionCache = new Hashtable<String, Boolean>();

    public static boolean isNotificationListenerEnabled(Context ctx) {
        final String packageName = ctx.getPackageName();
        final List<String> packageNames = new ArrayList<String>(NotificationManagerCompat.getEnabledListenerPackages(ctx));
        if (packageNames.contains(packageName)) {
            return true;
        }
        return false;
    }

    public static Intent buildNotificationListenerIntent(Context ctx, boolean showOverlay,
                                                         int titleResId, int messageResId) {
        Intent i = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        // From an Activity, the settings screen is kept out of history; from any other context,
        // NEW_TASK is needed to start it, and CLEAR_TASK starts that task fresh.
        if (ctx instanceof Activity) {
            i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        } else {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // These extras feed only the explanation dialog, not the settings intent; the intent is
        // returned unstarted, for the caller to launch.
        Bundle extras = new Bundle();
        extras.putInt("key.image", R.drawable.image_notification_permission);
        extras.putString("key.title", ctx.getString(titleResId));
        extras.putString("key.message", ctx.getString(messageResId));
        extras.putString("key.positive.btn.text",
                ctx.getString(R.string.allow_notification_listener_service_button));
        if (showOverlay) {
            showPermissionDialogWhenReady(ctx, extras);
        }

        return i;
    }

    public static void showPermissionDialogWhenReady(final Context ctx, final Bundle extras) {
        // The Handler binds to the calling thread's Looper, so this must be called on a thread
        // that has one.
        final Handler handler = new Handler();
        final Context appCtx = MyApplication.getAppContext();

        // Show the explanation dialog after a short delay, then poll for up to 30 seconds
        // until notification access is granted and return to the app
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The dialog is started from the application context, hence NEW_TASK; NO_HISTORY
                // and EXCLUDE_FROM_RECENTS keep it off the back stack and out of recents.
                final Intent i = new Intent(appCtx, SystemAlertDialogActivity.class);
                i.putExtras(extras);
                i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                appCtx.startActivity(i);
            }
        }, 1000);
        handler.postDelayed(new Runnable() {
            // Captured when the Runnable is built, during this call, so the 30-second window
            // counts from the call and not from the first poll.
            final long startTime = System.currentTimeMillis();
            @Override
            public void run() {
                // Checked every 100 ms. Granted access launches the return intent and stops
                // polling; otherwise the Runnable re-posts itself until 30000 ms have passed,
                // which is roughly 300 checks, and then stops silently.
                if (isNotificationListenerEnabled(appCtx)) {
                    // Uses the caller's original ctx, so buildActivityIntent picks the same target
                    // that the flow began from.
                    final Intent i = getLaunchIntent(ctx);
                    if (i != null) {
                        AppUtils.startActivityIfAlive(appCtx, i);
                    }
                } else if (System.currentTimeMillis() - startTime < 30000L) {
                    handler.postDelayed(this, 100);
                }
            }
        }, 100);
    }

    public static Intent buildActivityIntent(Context ctx) {
        Intent i;
        // SINGLE_TOP with CLEAR_TOP brings an existing SystemSettingsResultActivity forward
        // instead of stacking a new one.
        if (ctx instanceof SystemSettingsResultActivity) {
            i = new Intent(MyApplication.getAppContext(), SystemSettingsResultActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            // TASK_ON_HOME puts the home screen behind MainActivity, so pressing back from it
            // leaves to home rather than to the settings screen.
            i = new Intent(MyApplication.getAppContext(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        }
        return i;
    }

    public static boolean hasOutgoingCallsPermission() {
        return isPermissionGranted("android.permission.PROCESS_OUTGOING_CALLS");
    }

    public static boolean isPermissionGranted(final String permission) {
        // Only a cached true is reused: a missing or false entry triggers a fresh check. A newly
        // granted permission is therefore seen at once, while a granted one is answered from the
        // cache from then on.
        if (!permissionCache.containsKey(permission) || !permissionCache.get(permission)) {
            final boolean granted = ContextCompat.checkSelfPermission(MyApplication.getAppContext(), permission) == PackageManager.PERMISSION_GRANTED;
            permissionCache.put(permission, granted);
        }

        return permissionCache.get(permission);
    }

    public static boolean hasGrantedPrimaryPermissions() {
        // Looks only at each group's first permission and skips groups with an empty array. With
        // groups {A,B} and {C}, granted A and C give true even if B is denied.
        for (PermissionGroup group : permissionGroups) {
            final String[] permissions = group.permissions;
            if (permissions.length > 0 && !isPermissionGranted(permissions[0])) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasNoMissingGroupPermissions() {
        // Inherits the Marshmallow rule of hasMissingPermissions, so before API 23 this is always
        // true.
        for (PermissionGroup group : permissionGroups) {
            if (hasMissingPermissions(group.permissions)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isBatteryOptimizationIgnored() {
        // Before Marshmallow there is no battery optimisation, so the app counts as exempt.
        if (SdkVersion.isMarshmallowOrLater()) {
            final PowerManager pm = (PowerManager) MyApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
            return pm.isIgnoringBatteryOptimizations(MyApplication.getAppContext().getPackageName());
        } else {
            return true;
        }
    }

    public static boolean shouldShowDefaultCallerIdOnboarding() {
        return AppUtils.isNewUser() && !AppSettings.getInstance().getBool("onboarding_default_caller_id_checked")
                && CallUtils.isCallScreeningOnly();
    }

    public static boolean shouldShowDefaultPhoneOnboarding() {
        return AppUtils.isNewUser() && !CallUtils.canUseCallScreening() &&
                SdkVersion.isNougatOrLater() && !AppSettings.getInstance().getBool("onboarding_default_phone_checked")
                && CallUtils.isDialerOnly();
    }

    public static boolean needsPermissionRequest() {
        // True when any listed permission is missing or either default-app onboarding is due; the
        // permission part is always false before Marshmallow.
        return hasMissingPermissions(allPermissions)
                || shouldShowDefaultPhoneOnboarding()
                || shouldShowDefaultCallerIdOnboarding();
    }

    public static boolean needsExtraSetup() {
        return CompatFacade.Companion.isAtLeastP();
    }

    @TargetApi(23)
    public static boolean needsNotificationPolicyAccess(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Needs a NotificationManager and API 26 or later; below that, or when access is already
        // granted, no request is needed.
        return nm != null && CompatFacade.isAtLeastO() && !nm.isNotificationPolicyAccessGranted();
    }

    public static boolean hasMissingPermissions(String[] permissions) {
        // Stops at the first denied permission, and an empty array yields false. Before
        // Marshmallow the checks still run and fill the cache, but the result is then forced to
        // false.
        boolean permissionReqd = false;
        for (String permission : permissions) {
            if (!isPermissionGranted(permission)) {
                permissionReqd = true;
                break;
            }
        }
        if (SdkVersion.isMarshmallowOrLater()) {
            return permissionReqd;
        }
        return false;
    }

    public static List<String> getMissingGroupLabels() {
        final List<String> labels = new ArrayList<>();
        // Caller-ID onboarding wins over default-phone onboarding, so at most one of these two
        // labels is added, ahead of the missing group labels in group order.
        if (shouldShowDefaultCallerIdOnboarding()) {
            labels.add("permission_group_default_caller_id");
        } else if (shouldShowDefaultPhoneOnboarding()) {
            labels.add("permission_group_default_phone");
        }
        for (PermissionGroup group : getMissingPermissionGroups()) {
            labels.add(group.label);
        }
        return labels;
    }

    public static boolean ensureBatteryExemption(Context context) {
        // Returns true when a request was just issued, meaning the app was not yet exempt, and
        // false when nothing needed asking.
        final boolean ignored = isBatteryOptimizationIgnored();
        if (!ignored) {
            requestIgnoreBatteryOptimizations(context);
        }
        return !ignored;
    }

    public static void requestIgnoreBatteryOptimizations(final Context context) {
        try {
            // The package URI targets this app. A device with no screen for this action throws
            // ActivityNotFoundException, which is swallowed, so the call then does nothing.
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                    Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {}
    }

    public static void requestMissingPermissions(Activity context) {
        // Asks only when every group's first permission is granted but some group still lacks
        // others; with request code 10, the result returns to the activity's
        // onRequestPermissionsResult.
        if (hasGrantedPrimaryPermissions() && !hasNoMissingGroupPermissions()) {
            ActivityCompat.requestPermissions(context, PermissionHelper.getMissingPermissions(), 10);
        }
    }

    public static String[] getMissingPermissions() {
        List<String> permissionList = new ArrayList<String>();
        // Flattens the missing groups, in group order, into one array of denied permission names;
        // the array is empty before Marshmallow.
        for (PermissionGroup group : getMissingPermissionGroups()) {
            String[] permissions = group.permissions;

            if (permissions.length > 0) {
                permissionList.addAll(Arrays.asList(filterMissingPermissions(permissions)));
            }
        }
        return permissionList.toArray(new String[permissionList.size()]);
    }

    public static String[] filterMissingPermissions(String[] permissions) {
        ArrayList<String> filteredPermissions = new ArrayList<String>();
        for (String permission : permissions) {
            // Tests each permission alone through hasMissingPermissions, so before Marshmallow
            // nothing is reported and the array is empty.
            if (hasMissingPermissions(new String[]{permission})) {
                filteredPermissions.add(permission);
            }
        }
        String[] retVal = new String[filteredPermissions.size()];
        filteredPermissions.toArray(retVal);
        return retVal;
    }

    public static List<PermissionGroup> getMissingPermissionGroups() {
        List<PermissionGroup> missingGroups = new ArrayList<PermissionGroup>();
        // Asks CompatFacade for the groups afresh instead of using permissionGroups, and keeps
        // only groups with at least one denied permission, each rebuilt to hold just those.
        for (PermissionGroup group : CompatFacade.getPermissionGroups()) {
            String[] permissions = filterMissingPermissions(group.permissions);
            if (permissions != null && permissions.length > 0) {
                missingGroups.add(new PermissionGroup(group.label, permissions));
            }
        }
        return missingGroups;
    }
}
