/*
 * Stand-in for the native library "o-jni" behind com.pelmetro.callfilter.util.OJni, which is not
 * part of the project. A Robolectric shadow, registered in src/test/resources/robolectric.properties
 * (so it serves the tests and the start command that runs in Robolectric): the library is not
 * loaded, and each native returns what its setting gives, the system property
 * "callfilter.ojni.<name>" (for example -Dcallfilter.ojni.dbKey=<64 characters>), or null when
 * the setting is absent. Nothing is decoded, derived or guessed; stringDecoder and the natives
 * that nothing calls are not shadowed and return null.
 */
package com.pelmetro.callfilter.util;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;

@Implements(className = "com.pelmetro.callfilter.util.OJni")
public class ShadowOJni {

    /** Replaces OJni's static initializer, which loads the native library. */
    public static void __staticInitializer__() {
    }

    private static String setting(String name) {
        return System.getProperty("callfilter.ojni." + name);
    }

    @Implementation
    protected static String getUserAccount() {
        return setting("userAccount");
    }

    @Implementation
    protected static String getServerUtcPath(Context context) {
        return setting("serverUtcPath");
    }

    @Implementation
    protected static String getJkReportCallPath(Context context) {
        return setting("jkReportCallPath");
    }

    @Implementation
    protected static String getJkApiKey(Context context) {
        return setting("jkApiKey");
    }

    @Implementation
    protected static String getJkInfo(Context context) {
        return setting("jkInfo");
    }

    @Implementation
    protected static String getJkUaKey(Context context) {
        return setting("jkUaKey");
    }

    @Implementation
    protected static String getJkDbPath(Context context) {
        return setting("jkDbPath");
    }

    @Implementation
    protected static String getJkDbInfoPath(Context context) {
        return setting("jkDbInfoPath");
    }

    /** The same setting whatever the token: the stand-in derives no key from it. */
    @Implementation
    protected static String genKey(String token) {
        return setting("genKey");
    }

    @Implementation
    protected static String getWcDailyCallReportPath(Context context) {
        return setting("wcDailyCallReportPath");
    }

    @Implementation
    protected static String getWcAuthId(Context context) {
        return setting("wcAuthId");
    }

    @Implementation
    protected static String getWcAuthKey(Context context) {
        return setting("wcAuthKey");
    }

    @Implementation
    protected static String getWcAuthXKey(Context context) {
        return setting("wcAuthXKey");
    }

    @Implementation
    protected static String getWcInfo(Context context) {
        return setting("wcInfo");
    }

    @Implementation
    protected static String getIabAuthKey(Context context) {
        return setting("iabAuthKey");
    }

    /** The UTF-8 bytes of the setting; Realm takes a 64-byte key. */
    @Implementation
    protected static byte[] getDbKey(Context context) {
        String key = setting("dbKey");
        return key == null ? null : key.getBytes(StandardCharsets.UTF_8);
    }

    @Implementation
    protected static String getBackupDbKey(Context context) {
        return setting("backupDbKey");
    }
}
