/*
 * Finds a view by id in its activity each time it is invoked, serving as a lazy initializer.
 */
package app.permission

import android.app.Activity
import android.view.View

class ViewLookup<out T : View>(private val activity: Activity, private val viewId: Int): () -> T {
    override fun invoke(): T {
        return activity.findViewById<T>(viewId)
    }
}
