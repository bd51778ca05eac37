/*
 * Provides static helpers for an SDK. They cover encrypted SharedPreferences storage in one
 * preference file, cached identity values (UUID, access token, last sync time, app id), a signed
 * payload that identifies the host app, device and network queries, contact lookups, category
 * labels, hashing and encoding, and a per-model remap of result codes. Every encrypted read and
 * write passes through StringCipher with the static secretKey, so that key must be assigned before
 * the first such call and must match between writes and later reads. Most cached statics are
 * filled on first read and then served from memory. buildSignedPayload combines the package name,
 * a signing-certificate hash, an app id and a seconds timestamp under one SHA-1 signature.
 */
package com.evberia.whoscallsdk;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.evberia.whoscallsdk.core.utils.StringCipher;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static boolean isLgF320Model = false;
    private static boolean isLgF400LModel = false;
    private static boolean isLgF400KsModel = false;
    static {
        String model = Build.MODEL;
        String manuf = Build.MANUFACTURER.toLowerCase(Locale.US);
        if (model.equals("SHV-E160S")) {
            if (manuf.equals("samsung")) {
            }
        }
        if (model.equals("SHW-M250S")) {
            manuf.equals("pantech");
        }
        // Model flags are computed once at class load with exact, case-sensitive comparisons
        // against Build.MODEL, and only normalizeResultCode reads them.
        isLgF320Model = model.equals("LG-F320L");
        isLgF400LModel = model.equals("LG-F400L");
        isLgF400KsModel = model.equals("LG-F400K") || model.equals("LG-F400S");
    }

    /**
     * StringCipher receives this key in getEncryptedPref and putEncryptedPref, so it has to be
     * assigned before either is first called.
     */
    public static String secretKey = "";
    public static String extraValue = "";
    public static String extraKey = "";
    private static String cachedAppId = null;
    private static String cachedUuid = null;
    private static String cachedAccessToken = null;
    /**
     * Holds the expiry in epoch seconds, compared in getAccessToken against
     * currentTimeMillis()/1000.
     */
    private static long accessTokenExpiry = 0;
    /**
     * Only the keys of this map matter, and it is built on the first isIsoCountry call.
     */
    private static Map<String, String> countryCodesCache = null;
    /**
     * Zero also means "not loaded yet", so a stored time of 0 causes a preference read on every
     * getLastSyncTime call.
     */
    private static long lastSyncTime = 0;

    /**
     * Returns one random UUID per install. It comes from memory first, then from the encrypted
     * pref; if neither exists, a new one is generated and persisted so later launches reuse it.
     */
    public static String getUuid(Context context) {
        if (cachedUuid != null) {
            return cachedUuid;
        }
        cachedUuid = getEncryptedPref(context, "whoscallSDK_uuid");
        if (cachedUuid == null) {
            cachedUuid = UUID.randomUUID().toString();
            putEncryptedPref(context, "whoscallSDK_uuid", cachedUuid);
        }
        return cachedUuid;
    }

    public static long getLastSyncTime(Context context) {
        if (lastSyncTime == 0) {
            String timeStr = getEncryptedPref(context, "whoscallSDK_lasySyncTime");
            if (timeStr != null) {
                // The stored decimal string is parsed as is, so a non-numeric value throws
                // NumberFormatException here.
                lastSyncTime = Long.parseLong(timeStr);
            }
        }
        return lastSyncTime;
    }

    public static void setLastSyncTime(Context context, long time) {
        lastSyncTime = time;
        putEncryptedPref(context, "whoscallSDK_lasySyncTime", String.valueOf(time));
    }

    /**
     * The token is loaded from prefs only while nothing is cached, and it is returned only while
     * its expiry is strictly in the future. For example, with expiry 1000, a current time of 999 s
     * returns the token and 1000 s returns null, while the token stays cached.
     */
    public static String getAccessToken(Context context) {
        if (cachedAccessToken == null) {
            cachedAccessToken = getEncryptedPref(context, "whoscallSDK_accessToken");
            // If a token exists but no expiry was stored, accessTokenExpiry keeps its current
            // value (0 at class load), and the token then counts as expired.
            if (cachedAccessToken != null) {
                String timeString = getEncryptedPref(context, "whoscallSDK_accessToken_expiredTime");
                if (timeString != null) {
                    accessTokenExpiry = Long.parseLong(timeString);
                }
            }
        }
        return ((cachedAccessToken != null) && (accessTokenExpiry > System.currentTimeMillis() / 1000)) ? cachedAccessToken : null;
    }

    /**
     * expiredTime is epoch seconds as a decimal string, and null sets the in-memory expiry to 0,
     * so getAccessToken returns null until a new token is set. Memory is updated first, so the
     * next get uses the new values without reading prefs.
     */
    public static void setAccessToken(Context context, String accessToken, String expiredTime) {
        cachedAccessToken = accessToken;
        accessTokenExpiry = expiredTime == null ? 0 : Long.parseLong(expiredTime);
        putEncryptedPref(context, "whoscallSDK_accessToken", accessToken);
        putEncryptedPref(context, "whoscallSDK_accessToken_expiredTime", expiredTime);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    // Looked up by name via reflection in buildSignedPayload
    public static String e(Context context) {
        // A stored "debug_packagename" pref replaces the real package name in the payload's
        // package_name and in the signature.
        String s3 = getEncryptedPref(context, "debug_packagename");
        if (s3 != null) {
            return s3;
        }
        return context.getPackageName();
    }

    /**
     * Builds {appId, package_name, key_hash, sign, timestamp}, or returns null when any piece is
     * empty or JSON fails. The key hash and the app id lookup always use the real package name,
     * although the app id can still come from the debug override in b.
     */
    public static JSONObject buildSignedPayload(Context context) {
        // The timestamp is in seconds, and this single value goes into both the signed string and
        // the payload field so the two agree.
        final long timestamp = System.currentTimeMillis() / 1000;
        String realPackageName = context.getPackageName();

        String packageName;
        try {
            Method method = Utils.class.getDeclaredMethod("e", Context.class);
            packageName = (String) method.invoke(null, context);
        } catch (Exception e) {
            packageName = context.getPackageName();
        }


        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        String keyHash = getKeyHash(context, realPackageName);

        String appId;
        try {
            Method method = Utils.class.getDeclaredMethod("b", Context.class, String.class);
            appId =  (String) method.invoke(null, context, realPackageName);

        } catch (Exception e) {
            // This fallback reads the manifest meta-data directly and skips the debug_appid
            // override.
            appId = getAppIdFromMetaData(context, realPackageName);
        }

        if (TextUtils.isEmpty(keyHash) || TextUtils.isEmpty(appId)) {
            return null;
        }

        // The signature input is plain concatenation with no separators. For example, appId "A1",
        // package "com.x", hash "H=" and timestamp 1000 hash the string "A1com.xH=1000".
        String sign = sha1Signature(appId, packageName, keyHash, timestamp);
        if (TextUtils.isEmpty(sign)) {
            return null;
        }

        JSONObject payload = new JSONObject();
        try {
            payload.put("appId", appId);
            payload.put("package_name", packageName);
            payload.put("key_hash", keyHash);
            payload.put("sign", sign);
            payload.put("timestamp", timestamp);
            return payload;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the SHA-1 of the first signing certificate only, because the loop returns on the
     * first pass, encoded as Base64 without line breaks. It returns null when the package is not
     * found.
     */
    private static String getKeyHash(Context context, String realPackageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(realPackageName, PackageManager.GET_SIGNATURES);

            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                md.update(signature.toByteArray());
                // Flag 0 is Base64.DEFAULT, which ends the output with a line break, so the next
                // step strips it. A 20-byte digest gives 28 characters.
                String key_hash = Base64.encodeToString(md.digest(), 0);
                if (key_hash != null) {
                    if (key_hash.contains("\n")) {
                        key_hash = key_hash.replaceAll("\n", "");
                    }
                    return key_hash;
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        } catch (NoSuchAlgorithmException ignored) {
        }
        return null;
    }

    /**
     * Values live in the "whoscallSDK" preference file in private mode (0). An absent key returns
     * null without calling the cipher.
     */
    public static String getEncryptedPref(Context context, String key) {
        String value = context.getSharedPreferences("whoscallSDK", 0).getString(key, null);
        return value == null ? null : StringCipher.decrypt(secretKey, value);
    }

    // Looked up by name via reflection in buildSignedPayload
    public static String b(Context context, String packageName) {
        // A stored "debug_appid" pref takes precedence over the manifest meta-data value.
        String debugAppId = getEncryptedPref(context, "debug_appid");
        if (debugAppId != null) {
            return debugAppId;
        }
        return getAppIdFromMetaData(context, packageName);
    }

    /**
     * Returns an empty string instead of null when the ID is unavailable or the call throws, for
     * example without phone-state permission.
     */
    public static String getDeviceId2(Context context) {
        String deviceId;
        try {
            TelephonyManager manage = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = manage.getDeviceId();
            if (deviceId == null) {
                deviceId = "";
            }
        } catch (Exception e) {
            deviceId = "";
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Unlike getDeviceId2, a null operator name is passed through unchanged, and only an exception
     * yields an empty string.
     */
    public static String getNetworkOperatorName2(Context context) {
        String networkOperator;
        try {
            TelephonyManager manage = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            networkOperator = manage.getNetworkOperatorName();
        } catch (Exception e) {
            networkOperator = "";
            e.printStackTrace();
        }
        return networkOperator;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Returns 40 lowercase hex characters through toHexString, or null if SHA-1 is unavailable.
     * getBytes() uses the platform default charset.
     */
    private static String sha1Signature(String appId, String packageName, String keyHash, long timestamp) {
        StringBuilder builder = new StringBuilder();
        builder.append(appId).append(packageName).append(keyHash).append(timestamp);
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            String inString = builder.toString();
            sha1.update(inString.getBytes());
            byte[] sha1Bytes = sha1.digest();
            return toHexString(sha1Bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns true only for an active network that is both connected and available, and a null
     * active network gives false.
     */
    public static boolean hasNetwork(Context context) {
        ConnectivityManager mag = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = mag.getActiveNetworkInfo();
        return (netInfo != null) && netInfo.isConnected() && netInfo.isAvailable();
    }

    /**
     * Looks up one fixed package name, and any failure, including the package being absent, yields
     * false.
     */
    public static boolean isCallerAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("evberia.callgogolook2", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return false;
    }

    public static String getStringResourceByName(Context context, String name, String defValue) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(name, "string", packageName);
        // getIdentifier returns 0 when no string resource of that name exists in the host package,
        // and that case yields defValue.
        return resId == 0 ? defValue : context.getString(resId);
    }

    public static int getResIdByName(Context context, String defType, String name) {
        String packageName = context.getPackageName();
        return context.getResources().getIdentifier(name, defType, packageName);
    }

    /**
     * Falls back to the resource named "OTHER" when the named string is missing or empty. If
     * "OTHER" is missing too, getString(0) throws Resources.NotFoundException.
     */
    public static String getStringResourceOrOther(Context context, String name) {
        String str = getStringResourceByName(context, name, null);
        if (TextUtils.isEmpty(str)) {
            String pacName = context.getPackageName();
            String idName = "OTHER";
            return context.getString(context.getResources().getIdentifier(idName, "string", pacName));
        }
        return str;
    }

    /**
     * Behaves like getStringResourceOrOther, but the fallback resource is the lowercase "others".
     */
    public static String getStringResourceOrOthers(Context context, String name) {
        String str = getStringResourceByName(context, name, null);
        if (TextUtils.isEmpty(str)) {
            String pacName = context.getPackageName();
            String idName = "others";
            return context.getString(context.getResources().getIdentifier(idName, "string", pacName));
        }
        return str;
    }

    /**
     * Maps codes 1–9 to localized labels whose resource names match getCategoryKey. Any other
     * code, such as 0 or a negative, gets the "OTHER" label.
     */
    public static String getCategoryName(int category, Context context) {
        String categoryName = "";
        switch (category) {
            case 1:
                categoryName = Utils.getStringResourceOrOther(context, "TELMARKETING");
                break;
            case 2:
                categoryName = Utils.getStringResourceOrOther(context, "CALLCENTER");
                break;
            case 3:
                categoryName = Utils.getStringResourceOrOther(context, "FRAUD");
                break;
            case 4:
                categoryName = Utils.getStringResourceOrOther(context, "PHISHING");
                break;
            case 5:
                categoryName = Utils.getStringResourceOrOther(context, "ADULT");
                break;
            case 6:
                categoryName = Utils.getStringResourceOrOther(context, "ILLEGAL");
                break;
            case 7:
                categoryName = Utils.getStringResourceOrOther(context, "ADVERTISEMENT");
                break;
            case 8:
                categoryName = Utils.getStringResourceOrOther(context, "HARASSMENT");
                break;
            case 9:
                categoryName = Utils.getStringResourceOrOther(context, "HFB");
                break;
            default:
                categoryName = Utils.getStringResourceOrOther(context, "OTHER");
                break;
        }
        return categoryName;
    }

    /**
     * Gives the resource-name key for a category without needing a Context, and codes outside 1–9
     * return "OTHER".
     */
    public static String getCategoryKey(int category) {
        switch (category) {
            case 1:
                return "TELMARKETING";
            case 2:
                return "CALLCENTER";
            case 3:
                return "FRAUD";
            case 4:
                return "PHISHING";
            case 5:
                return "ADULT";
            case 6:
                return "ILLEGAL";
            case 7:
                return "ADVERTISEMENT";
            case 8:
                return "HARASSMENT";
            case 9:
                return "HFB";
        }
        return "OTHER";
    }

    /**
     * Returns the display name from the first PhoneLookup row that matches the number. It returns
     * null when nothing matches or any step throws.
     */
    public static String getContactName(Context context, String phoneNumber) {
        String contactName = null;
        try {
            if ((context == null) && TextUtils.isEmpty(phoneNumber)) {
                return null;
            }
            // Uri.encode stops characters such as '+' or '#' from breaking the lookup path
            // segment.
            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(contactUri, new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int nameIdx = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    contactName = cursor.getString(nameIdx);
                }
                cursor.close();
            }
        } catch (Exception ignored) {
        }
        return contactName;
    }

    /**
     * 判斷該電話號碼是否存在 Contact 裡
     *
     * @param context     Context
     * @param phoneNumber 要查詢的號碼
     */

    public static boolean hasContact(Context context, String phoneNumber) {
        // Any returned row counts as a match. Exceptions, such as a missing contacts permission,
        // are logged and give false.
        boolean result = false;
        try {
            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(contactUri, new String[]{ContactsContract.Contacts._ID}, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    result = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the set from Locale.getISOCountries() once and checks membership case-sensitively, so
     * "US" passes and "us" fails.
     */
    public static boolean isIsoCountry(String countryCode) {
        if (countryCodesCache == null) {
            countryCodesCache = new HashMap<String, String>();
            String[] isoCountryCodes = Locale.getISOCountries();
            if (isoCountryCodes != null) {
                for (String code : isoCountryCodes) {
                    countryCodesCache.put(code, "");
                }
            }
        }
        return (countryCodesCache != null) && countryCodesCache.containsKey(countryCode);
    }

    public static String getCountry2() {
        return Locale.getDefault().getCountry();
    }

    /**
     * These plain, unencrypted ints share the same "whoscallSDK" file as the encrypted strings.
     */
    public static int getIntPref(Context context, String key, int defaultValue) {
        return context.getSharedPreferences("whoscallSDK", 0).getInt(key, defaultValue);
    }

    @TargetApi(9)
    public static void putEncryptedPref(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences("whoscallSDK", 0);
        // apply() persists asynchronously, and commit() is used below API 9, where it writes
        // synchronously.
        if (Build.VERSION.SDK_INT >= 9) {
            pref.edit().putString(key, StringCipher.encrypt(secretKey, value)).apply();
        } else {
            pref.edit().putString(key, StringCipher.encrypt(secretKey, value)).commit();
        }
    }

    @TargetApi(9)
    public static void putIntPref(Context context, String key, int value) {
        SharedPreferences pref = context.getSharedPreferences("whoscallSDK", 0);
        if (Build.VERSION.SDK_INT >= 9) {
            pref.edit().putInt(key, value).apply();
        } else {
            pref.edit().putInt(key, value).commit();
        }
    }

    public static String getSdkVersion() {
        return "1.3.0.0";
    }


    /**
     * The first successful read is cached for the whole process, whatever package name later calls
     * pass. A null meta-data value is not cached, so the next call reads the manifest again.
     */
    public static String getAppIdFromMetaData(Context context, String packageName) {
        if (cachedAppId != null) {
            return cachedAppId;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            if (aBundle != null) {
                cachedAppId = aBundle.getString("com.evberia.whoscall.appId");
                return cachedAppId;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
    /**
     * The static block below sets this formatter to UTC, so the trailing z renders the UTC zone
     * name.
     */
    private static DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");

    static {
        isoDateFormat.setTimeZone(utcTimeZone);
    }

    public static String getFormattedTimestamp() {
        return isoDateFormat.format(new Date());
    }

    private static final char[] hexDigits = "0123456789abcdef".toCharArray();

    /**
     * Turns each byte into two lowercase hex characters, high nibble first. For example, 0xAB
     * (-85) & 0xFF = 171, 171 >>> 4 = 10 gives 'a', and 171 & 0x0F = 11 gives 'b'. A null array
     * gives an empty string.
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] result = new char[bytes.length << 1];
        for (int i = 0; i < bytes.length; i++) {
            int value = bytes[i] & 0xFF;
            int index = i << 1;
            result[index] = hexDigits[value >>> 4];
            result[index + 1] = hexDigits[value & 0x0F];
        }
        return new String(result);
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the message, encoded with the default charset.
     * On any exception it returns the input unchanged.
     */
    public static String md5Hex(String message) {
        final char[] HEX_CHARS_LOWER = {'0', '1', '2', '3',
                '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};


        try {
            MessageDigest md =
                    MessageDigest.getInstance("MD5");
            byte[] bt = message.getBytes();
            md.update(bt);
            byte[] digestBytes = md.digest();

            int length = digestBytes.length;
            char chars[] = new char[length << 1];
            int byteIndex = 0, charIndex = 0;
            for (; byteIndex < length; byteIndex++) {
                // The & 0xF removes the sign bits that widening copies in from a negative byte.
                // For example, -1 becomes 0xFFFFFFFF, >>> 4 gives 0x0FFFFFFF, and & 0xF gives 15.
                chars[charIndex++] = HEX_CHARS_LOWER[(digestBytes[byteIndex] >>> 4) & 0xF];
                chars[charIndex++] = HEX_CHARS_LOWER[digestBytes[byteIndex] & 0xF];
            }
            return new String(chars);
        } catch (Exception e) {
            return message;
        }
    }

    /**
     * Computes HMAC-SHA256 with UTF-8 key and data and returns unwrapped Base64, which is 44
     * characters for 32 bytes. Any failure, including a null argument, is rethrown as
     * SignatureException.
     */
    public static String hmacSha256Base64(final String data, final String secret) throws SignatureException {

        try {
            SecretKeySpec signingKey = new SecretKeySpec(secret.getBytes("UTF8"), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(data.getBytes("UTF8"));
            return new String(Base64.encodeToString(rawHmac, Base64.NO_WRAP));
        } catch (Exception e) {
            throw new SignatureException("Failed to generate HMAC : " + e.getMessage());
        }
    }

    /**
     * Splits on underscores into 1 to 3 parts. "en_US" passes, "en" fails because it has no
     * country, and four parts throw into the catch and return false.
     */
    public static boolean isValidLocale(String localeName) {
        try {
            String[] split = localeName.split("_");
            Locale locale;
            switch (split.length) {
                case 1:
                    locale = new Locale(split[0]);
                    break;
                case 2:
                    locale = new Locale(split[0], split[1]);
                    break;
                case 3:
                    locale = new Locale(split[0], split[1], split[2]);
                    break;
                default:
                    throw new IllegalArgumentException("Invalid locale: " + localeName);
            }

            return isLocaleComplete(locale);
        } catch (Exception ignored) {
        }
        return false;
    }

    private static boolean isLocaleComplete(final Locale locale) {
        try {
            // getISO3Language and getISO3Country throw MissingResourceException for codes that
            // have no three-letter form.
            if (TextUtils.isEmpty(locale.getISO3Language()) || TextUtils.isEmpty(locale.getISO3Country())) {
                return false;
            }
        } catch (MissingResourceException e) {
            return false;
        }
        return true;
    }

    /**
     * URLEncoder uses form encoding, which turns a space into '+', so "a b" becomes "a+b" and then
     * "a%20b". A literal '+' in the input is already %2B and is left untouched.
     */
    public static String urlEncode(String input) {
        try {
            String result = URLEncoder.encode(input, "UTF-8");
            if (result.contains("+")) {
                return result.replaceAll("\\+", "%20");
            }
            return result;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /*
     * fix type
     *
     * LG-F320	6501->1	6502->2	6503->3	6504->3	6520->1	6531		6532->3
     * LG-F400L	6501->1	6502->2	6503->3	6504->3	6520->1
     * LG-F400S	16->1		4004->3
     * LG-F400K	16->1		4004->3
     *
     * SHW-M250S has no special case
     * SHV-E160S has no special case
     *
     */

    public static int normalizeResultCode(int resultCode) {
        //
        // LG-F400* series
        //
        if (isLgF400KsModel) {
            // On the LG-F400K and LG-F400S flags only, 4004 becomes 3 and 16 becomes 1, and other
            // codes pass through.
            if (resultCode == 4004) {
                resultCode = 3;
            } else if (resultCode == 16) {
                resultCode = 1;
            }
        }

        //
        // LG-F320 series
        //
        if (isLgF320Model || isLgF400LModel) {
            // On the LG-F320L and LG-F400L flags, codes in the 65xx range collapse to 1, 2 or 3,
            // so 6504 gives 3 and 6520 gives 1. The unlisted 6531 is returned as is.
            switch (resultCode) {
                case 6501:
                    resultCode = 1;
                    break;
                case 6502:
                    resultCode = 2;
                    break;
                case 6503:
                case 6504:
                case 6532:
                    resultCode = 3;
                    break;
                case 6520:
                    resultCode = 1;
                    break;
                default:
                    break;
            }
        }

        //
        // Galaxy series
        //
        if (resultCode == 5
                && Build.MANUFACTURER.toLowerCase(Locale.US).contains("samsung")) {
            // This check uses the manufacturer string, not the model, so every device whose
            // lowercased manufacturer contains that text maps 5 to 3.
            resultCode = 3;
        }

        if (resultCode == 10
                && Build.MANUFACTURER.toLowerCase(Locale.US).contains("lge")) {
            // This check also runs after the model remaps above. None of those remaps produce 10,
            // so it only affects codes that arrive as 10.
            resultCode = 3;
        }

        return resultCode;
    }
}
