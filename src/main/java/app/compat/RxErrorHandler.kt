/*
 * Supplies a fresh Rx error action that logs throwables under the tag "RxUtils".
 */
package app.compat

import android.util.Log
import rx.functions.Action1

object RxErrorHandler {
    @JvmStatic
    fun getDefaultErrorAction(): Action1<Throwable> =
        Action1 { throwable -> Log.e("RxUtils", "getDefaultErrorAction", throwable) }
}
