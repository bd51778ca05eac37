/*
 * Binds Java to native functions in the "o-jni" library that return key strings, key bytes and
 * path strings, and keeps lazily cached copies of several of them in public static fields. The
 * static initializer loads the library when the class is first initialized, before any native call
 * can run. Each getCached method calls its native function with the application context only while
 * its field is null, and after that keeps returning the stored value.
 */
package com.pelmetro.callfilter.util;

import android.content.Context;

import com.pelmetro.callfilter.MyApplication;

public class OJni {
    public static native String stringDecoder(String result);
    public static native String getUserAccount();

    public static native String getServerUtcPath(Context context);
    public static native String getJkReportCallPath(Context context);
    public static native String getJkApiKey(Context context);
    public static native String getJkUpdateUidPath(Context context);
    public static native String getJkInfo(Context context);
    public static native String getJkUaKey(Context context);

    public static native String getJkDbPath(Context context);
    public static native String getJkDbInfoPath(Context context);
    public static native String genKey(String token);

    public static native String getWcDailyCallReportPath(Context context);
    public static native String getWcAuthId(Context context);
    public static native String getWcAuthKey(Context context);
    public static native String getWcAuthXKey(Context context);
    public static native String getWcInfo(Context context);

    public static native String getIabAuthKey(Context context);

    public static native byte[] getDbKey(Context context);
    public static native String getBackupDbKey(Context context);

    static {
        // If the library cannot be loaded, loadLibrary throws here and the class fails to
        // initialize, so none of its members can be used.
        System.loadLibrary("o-jni");
    }

    /**
     * In these cache fields, null means not fetched yet. A null native result stays null, so the
     * next getter call asks the native side again, and setting a field back to null forces a
     * refetch.
     */
    public static String jkApiKey = null;
    public static String jkUpdateUidPath = null;
    public static String jkReportCallPath = null;
    public static String jkDbInfoDbPath = null;
    public static String jkDbInfoHlPath = null;
    public static String jkDbDbPath = null;
    public static String jkDbHlPath = null;

    public static String getCachedJkReportCallPath() {
        if (jkReportCallPath == null) {
            jkReportCallPath = getJkReportCallPath(MyApplication.getContext());
        }

        return jkReportCallPath;
    }

    public static String getCachedJkUpdateUidPath() {
        if (jkUpdateUidPath == null) {
            jkUpdateUidPath = getJkUpdateUidPath(MyApplication.getContext());
        }

        return jkUpdateUidPath;
    }

    public static String getCachedJkApiKey() {
        if (jkApiKey == null) {
            jkApiKey = getJkApiKey(MyApplication.getContext());
        }

        return jkApiKey;
    }

    public static String getCachedJkDbInfoDbPath() {
        if (jkDbInfoDbPath == null) {
            // One native prefix yields two paths by suffix: prefix P gives P + "db" here and P +
            // "hl" in getCachedJkDbInfoHlPath.
            jkDbInfoDbPath = getJkDbInfoPath(MyApplication.getContext()) + "db";
        }

        return jkDbInfoDbPath;
    }

    public static String getCachedJkDbInfoHlPath() {
        if (jkDbInfoHlPath == null) {
            jkDbInfoHlPath = getJkDbInfoPath(MyApplication.getContext()) + "hl";
        }

        return jkDbInfoHlPath;
    }

    public static String getCachedJkDbDbPath() {
        if (jkDbDbPath == null) {
            // The same scheme applies with another native prefix: P + "HKG_DB" here and P +
            // "HKG_HL" in getCachedJkDbHlPath.
            jkDbDbPath = getJkDbPath(MyApplication.getContext()) + "HKG_DB";
        }

        return jkDbDbPath;
    }

    public static String getCachedJkDbHlPath() {
        if (jkDbHlPath == null) {
            jkDbHlPath = getJkDbPath(MyApplication.getContext()) + "HKG_HL";
        }

        return jkDbHlPath;
    }


    /**
     * These fields use the same null-means-unfetched caching as the ones above.
     */
    public static String wcAuthId = null;
    public static String wcAuthKey = null;
    public static String wcAuthXKey = null;
    public static String wcDailyCallReportPath = null;

    public static String getCachedWcAuthId() {
        if (wcAuthId == null) {
            wcAuthId = getWcAuthId(MyApplication.getContext());
        }

        return wcAuthId;
    }

    public static String getCachedWcAuthKey() {
        if (wcAuthKey == null) {
            wcAuthKey = getWcAuthKey(MyApplication.getContext());
        }

        return wcAuthKey;
    }

    public static String getCachedWcAuthXKey() {
        if (wcAuthXKey == null) {
            wcAuthXKey = getWcAuthXKey(MyApplication.getContext());
        }

        return wcAuthXKey;
    }

    public static String getCachedWcDailyCallReportPath() {
        if (wcDailyCallReportPath == null) {
            wcDailyCallReportPath = getWcDailyCallReportPath(MyApplication.getContext());
        }

        return wcDailyCallReportPath;
    }

    public static String iabAuthKey = null;

    public static String getCachedIabAuthKey() {
        if (iabAuthKey == null) {
            iabAuthKey = getIabAuthKey(MyApplication.getContext());
        }

        return iabAuthKey;
    }

    public static byte[] dbKey = null;

    /**
     * The cached array itself is returned, so every caller shares it and a change to its bytes
     * shows up for later callers.
     */
    public static byte[] getCachedDbKey() {
        if (dbKey == null) {
            dbKey = getDbKey(MyApplication.getContext());
        }

        return dbKey;
    }
}
