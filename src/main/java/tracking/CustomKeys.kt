package tracking

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Custom keys attached to crash reports.
 */
object CustomKeys {

    @JvmStatic
    fun set(key: String, value: String) {
        // A later value for the same key replaces the earlier one.
        FirebaseCrashlytics.getInstance().setCustomKey(key, value)
    }
}
