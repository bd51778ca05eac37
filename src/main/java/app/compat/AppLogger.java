/*
 * Logging entry points that take a tag and a message; every body is empty, so no call writes
 * anything.
 */
package app.compat;

public class AppLogger {

    public static void logInfo(String tag, String message) {
    }

    public static void logDebug(String tag, String message) {
    }

    public static void logWarning(String tag, String message) {
    }

    public static void logError(String tag, String message) {
    }
}
