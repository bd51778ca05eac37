/*
 * Derives device identifiers from four raw sources: the Wi-Fi MAC before Android M, the IMEI
 * before Q, the Android ID, and a string built from build properties. Each source is MD5-hashed
 * into lowercase hex. getDeviceIdOrFallback and getUserId try the sources in order 0 to 3 and take
 * the first non-empty hash. getUserId combines the winning index, that hash and a hash of hardware
 * fields plus the serial, truncates the result to 48 characters, and keeps it in both the static
 * cachedUserId and the "userid" setting, so the id stays the same across calls and restarts.
 */
package app.compat;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.list.AppSettings;

public class DeviceIdUtils {

    /**
     * Process-wide cache for getUserId; null or empty means it has not been loaded yet.
     */
    public static String cachedUserId;

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getImei(Context context) {
        // When that check reports Q or later, no IMEI is read and null lets the chain go on to the
        // next source.
        if (CompatFacade.isAtLeastQ()) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }
        try {
            return tm.getDeviceId();
        } catch (SecurityException e) {
            // Without READ_PHONE_STATE the chain goes on to the Android ID.
            return null;
        }
    }

    /**
     * Type 0 is the MAC, 1 the IMEI, 2 the Android ID and 3 the build-property string. An unknown
     * type or an empty raw value ends as null, because md5 returns null for empty input.
     */
    public static String getDeviceIdByType(Context context, int type) {
        String raw = null;
        switch (type) {
            case 0:
                raw = getMacAddress(context);
                break;
            case 1:
                raw = getImei(context);
                break;
            case 2:
                raw = getAndroidId(context);
                break;
            case 3:
                raw = getFallbackDeviceId();
                break;
            default:
                break;
        }
        return md5(raw);
    }

    public static String getDeviceIdOrFallback(Context context) {
        int[] types = new int[]{0, 1, 2, 3};
        String value = null;
        // Stops at the first non-empty hash. Type 3 always yields a non-empty raw string, so it
        // gives a hash whenever MD5 is available.
        for (int i = 0; i < types.length; i++) {
            value = getDeviceIdByType(context, types[i]);
            if (!TextUtils.isEmpty(value)) {
                break;
            }
        }
        if (TextUtils.isEmpty(value)) {
            // Reached only when no source produced a hash, which given type 3 means MD5 was
            // unavailable; the value returned here is then the unhashed build-property string.
            value = getFallbackDeviceId();
        }
        return value;
    }

    // Pseudo device id built from the lengths of build properties
    public static String getFallbackDeviceId() {
        // The result is "35" followed by 13 digits, each the length of one Build string mod 10,
        // for 15 characters in all; for example, a MANUFACTURER of "Google" contributes 6.
        return "35"
                + Build.BOARD.length() % 10
                + Build.BRAND.length() % 10
                + Build.CPU_ABI.length() % 10
                + Build.DEVICE.length() % 10
                + Build.DISPLAY.length() % 10
                + Build.HOST.length() % 10
                + Build.ID.length() % 10
                + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10
                + Build.PRODUCT.length() % 10
                + Build.TAGS.length() % 10
                + Build.TYPE.length() % 10
                + Build.USER.length() % 10;
    }

    public static String getUserId(Context context) {
        // Checks the in-memory cache first, then the persisted setting, and computes a new id only
        // if both are empty.
        if (TextUtils.isEmpty(cachedUserId)) {
            cachedUserId = AppSettings.getInstance().getString("userid");
            if (!TextUtils.isEmpty(cachedUserId)) {
                // A stored id is reused as it is, so later changes to the MAC, IMEI or Android ID
                // do not change it.
                return cachedUserId;
            }
            int[] types = new int[]{0, 1, 2, 3};
            String value = null;
            int index = 0;
            // index survives the loop as the position of the source that succeeded, or 4 if none
            // did.
            for (; index < types.length; index++) {
                value = getDeviceIdByType(context, types[index]);
                if (!TextUtils.isEmpty(value)) {
                    break;
                }
            }
            if (TextUtils.isEmpty(value)) {
                value = getFallbackDeviceId();
            }

            // Example: no MAC but an IMEI present gives index 1. That makes "1" plus 32 hex
            // characters plus 32 more, 65 characters in all, which are cut to 48.
            String candidate = index + value + md5(Build.MANUFACTURER + Build.MODEL + Build.DEVICE + CompatFacade.getSerialNumber());
            if (candidate.length() > 48) {
                candidate = candidate.substring(0, 48);
            }
            cachedUserId = candidate;
            // Persisting the id keeps it stable after the process restarts and the static cache is
            // empty again.
            AppSettings.getInstance().putString2("userid", cachedUserId);
        }
        return cachedUserId;
    }

    public static String getMacAddress(Context context) {
        // On M and later, null is returned without touching Wi-Fi.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        return info.getMacAddress();
    }

    public static String toHexDigest(MessageDigest digest, byte[] data) {
        digest.update(data);
        byte[] hashed = digest.digest();
        StringBuilder builder = new StringBuilder();
        for (byte value : hashed) {
            // Each byte is split into two nibbles. The 0xF mask drops the sign extension of
            // negative bytes, so -1 becomes "ff" and 0x0A becomes "0a". Every byte therefore gives
            // exactly two characters.
            int high = (value >> 4) & 0xF;
            int low = (value >> 0) & 0xF;
            builder.append(Integer.toHexString(high));
            builder.append(Integer.toHexString(low));
        }
        return builder.toString();
    }

    public static String hashWithAlgorithm(String algorithm, byte[] data) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm gives null, which the id chain treats as an empty result.
            return null;
        }
        return toHexDigest(digest, data);
    }

    public static String md5(String value) {
        // Null or empty input gives null, so no hash of an empty string is ever produced.
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return hashWithAlgorithm("MD5", value.getBytes());
    }
}
