package com.errorreport.log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Error reporting: hands a caught throwable to Crashlytics as a non-fatal report.
 */
public final class Logger {

    /**
     * Records a non-fatal report; the caller carries on after it.
     */
    public static void log(Throwable t) {
        FirebaseCrashlytics.getInstance().recordException(t);
    }
}
