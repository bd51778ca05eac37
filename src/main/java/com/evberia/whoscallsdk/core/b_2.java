package com.evberia.whoscallsdk.core;

import android.content.SharedPreferences;

import com.evberia.whoscallsdk.WCApiManager;

/** The SDK's own preferences (the "whoscallSDK" file), for the context WCApiManager.init was given. */
public class b_2 {
    private static b_2 instance;

    public static synchronized b_2 a() {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return WCApiManager.context.getSharedPreferences("whoscallSDK", 0);
    }

    public void b(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void d(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
