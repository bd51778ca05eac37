package app.compat

import android.app.PendingIntent
import android.os.Build

object PendingIntentFlags {
    @JvmField
    val IS_ANDROID_12: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    /**
     * On Android 12 and later it adds FLAG_IMMUTABLE; older versions get the flags unchanged.
     */
    @JvmStatic
    fun addImmutableFlag(flags: Int): Int =
        if (IS_ANDROID_12) flags or PendingIntent.FLAG_IMMUTABLE else flags
}
