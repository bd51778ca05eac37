package com.evberia.whoscallsdk.core.utils;

/** The SDK's event record, kept in its log. */
public class EventLogger {
    /**
     * The event is kept only while the SDK log is enabled.
     */
    public static void logEvent(String event, String value) {
        Logger.log("[event] " + event + ": " + value);
    }
}
