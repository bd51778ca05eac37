/*
 * Closes a possibly null Closeable; when an earlier error is given, a failure from close is
 * attached to it as suppressed instead of being thrown.
 */
package app.io

import java.io.Closeable
import java.io.IOException

object CloseUtils {

    @JvmStatic
    @Throws(IOException::class)
    fun closeSafely(closeable: Closeable?, error: Throwable?) {
        if (closeable != null) {
            if (error != null) {
                try {
                    closeable.close()
                } catch (e: Throwable) {
                    error.addSuppressed(e)
                }
            } else {
                closeable.close()
            }
        }
    }
}
