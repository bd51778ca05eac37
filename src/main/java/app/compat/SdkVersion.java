package app.compat;

import android.os.Build;

import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.util.AppUtil;

/**
 * Wraps the SDK-level and device checks so that callers never compare Build values directly.
 */
public class SdkVersion {
    public static boolean isFeatureOneEnabled() {
        return AppUtil.getCallEndExtensionGroup() == 1;
    }

    public static boolean isFeatureTwoEnabled() {
        return AppUtil.getCallEndDialogGroup() == 1;
    }

    public static boolean isFeatureThreeEnabled() {
        return AppUtil.getUploadCallLogGroup() == 1;
    }

    /**
     * @return true if the device SDK level is at least the minimum supported level,
     * false if no minimum is known
     */
    public static boolean isSdkLevelSupported() {
        int minSupported = DeviceSupport.getMinSupportedLevel();
        if (minSupported == -1) {
            return false;
        }

        return isSdkAtLeast(minSupported);
    }

    public static boolean isSdkAtLeast(int level) {
        return Build.VERSION.SDK_INT >= level;
    }

    public static boolean isHoneycombOrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB);
    }

    public static boolean isHoneycombMr1OrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB_MR1);
    }

    public static boolean isHoneycombMr2OrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB_MR2);
    }

    public static boolean isIceCreamSandwichOrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }

    public static boolean isJellyBeanOrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN);
    }

    public static boolean isJellyBeanMr1OrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1);
    }

    public static boolean isJellyBeanMr2OrLater() {
        return isJellyBeanMr2OrLaterCheck();
    }

    public static boolean isJellyBeanMr2OrLaterCheck() {
        // 18 is the API level of Jelly Bean MR2.
        return isSdkAtLeast(18);
    }

    public static boolean isKitKatOrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.KITKAT);
    }

    public static boolean isLollipopOrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isMarshmallowOrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.M);
    }

    public static boolean isNougatOrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.N);
    }

    public static boolean isOreoOrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.O);
    }

    public static boolean isPieOrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.P);
    }

    public static boolean isQOrLater() {
        // 29 is the API level of Android 10 (Q).
        return isSdkAtLeast(29);
    }

    /**
     * TelecomManager.endCall exists from Android 9.
     */
    public static boolean supportsTelecomEndCall() {
        return isPieOrLater();
    }

    /**
     * Android 9 blocks the hidden ITelephony interface that ends calls by reflection.
     */
    public static boolean supportsGetITelephony() {
        return isBeforePie();
    }

    /**
     * From Android 10 a call is ended only by the default phone or call-screening app (the roles
     * CallUtils asks for); without either role the drop methods are not tried.
     */
    public static boolean isEndCallRestricted() {
        return isQOrLater() && !CallUtils.INSTANCE.isDialerRoleHeld() && !CallUtils.INSTANCE.isCallScreeningRoleHeld();
    }

    /**
     * From Nougat the ring volume may be set to 0 only with Do Not Disturb access, since that turns
     * silent mode on.
     */
    public static boolean canChangeRingVolume() {
        return isBeforeNougat() || !PermissionHelper.needsNotificationPolicyAccess(MyApplication.getAppContext());
    }

    /**
     * From Lollipop the silent ringer mode alone may leave the ring volume up on some devices, so
     * the volume is set to 0 as well.
     */
    public static boolean mutesRingVolume() {
        return isLollipopOrLater();
    }

    /** From Nougat the ringer is silenced and restored through Do Not Disturb (ZenModeHelper). */
    public static boolean usesZenMode() {
        return isNougatOrLater();
    }

    // Non-HTC device running below Android 5.0
    public static boolean isNonHtcPreLollipop() {
        // Matches on manufacturer as a substring, ignoring case, so any manufacturer name that
        // contains "htc" is excluded.
        return !Build.MANUFACTURER.toLowerCase().contains("htc") && !isLollipopOrLater();
    }

    public static boolean isBeforeKitKat() {
        return !isKitKatOrLater();
    }

    public static boolean isBeforeMarshmallow() {
        return !isMarshmallowOrLater();
    }

    public static boolean isBeforeNougat() {
        return !isNougatOrLater();
    }

    public static boolean isBeforeOreo() {
        return !isOreoOrLater();
    }

    public static boolean isBeforePie() {
        return !isPieOrLater();
    }

    public static boolean isBeforeQ() {
        return !isQOrLater();
    }
}
