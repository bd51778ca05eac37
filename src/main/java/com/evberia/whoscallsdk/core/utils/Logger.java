package com.evberia.whoscallsdk.core.utils;

import android.util.Log;

/** The SDK's log: written to the Android log when WCApiManager.init turned debugging on. */
public class Logger {
    /**
     * Off by default; WCApiManager.init sets it.
     */
    public static boolean enabled = false;

    public static void log(String message) {
        if (enabled) {
            Log.d("WCSdk", message);
        }
    }
}
