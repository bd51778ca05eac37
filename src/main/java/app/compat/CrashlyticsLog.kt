/*
 * Writes debug lines into Crashlytics logs as "D/tag: msg"; Java callers reach these functions
 * through the CrashlyticsLog class.
 */
@file:JvmName("CrashlyticsLog")

package app.compat

import com.google.firebase.crashlytics.FirebaseCrashlytics

fun FirebaseCrashlytics.logDebugTo(tag: String, msg: String) {
    log("D/$tag: $msg")
}

fun logDebug(tag: String, msg: String) {
    FirebaseCrashlytics.getInstance().logDebugTo(tag, msg)
}
