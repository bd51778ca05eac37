/*
 * Writes keys to the private "whoscallSDK" preferences file through one lazily created instance.
 * The file is reached through WCApiManager.context, so WCApiManager.init or getInstance must run
 * first; otherwise prefs() fails on a null context. apply saves in the background.
 */
package com.evberia.whoscallsdk.core;

import android.content.SharedPreferences;

import com.evberia.whoscallsdk.WCApiManager;

/** The SDK's own preferences (the "whoscallSDK" file), for the context WCApiManager.init was given. */
public class SdkPrefs {
    private static SdkPrefs instance;

    public static synchronized SdkPrefs getInstance() {
        if (instance == null) {
            instance = new SdkPrefs();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return WCApiManager.context.getSharedPreferences("whoscallSDK", 0);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
