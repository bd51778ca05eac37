/*
 * Presenter base bound to a BaseActivity; it keeps the event-bus lifecycle of PresenterView and
 * adds a helper for requesting permissions.
 */
package app.ui

import android.content.Intent
import app.resource.PermissionResult
import com.pelmetro.callfilter.CallFilterUtils
import rx.Subscriber

open abstract class BasePresenter<T : BaseActivity<*>> (view: T) : PresenterView<T>(view) {
    override fun start() {
        super.start()
    }

    override fun stop() {
        super.stop()
    }

    fun checkPermissions(
        permissions: List<String>,
        showRationale: Boolean = false,
        showSettingsDialog: Boolean = false,
        silent: Boolean = false,
        requestCode: Int = -1,
        subscriber: Subscriber<PermissionResult>? = null
    ) {
        // Builds the request from the view's context and subscribes at once. Without a subscriber
        // the result is dropped. The returned subscription is not added to subscriptions, so stop
        // does not cancel it.
        CallFilterUtils.create(view.asContext())
                .permissions(*permissions.toTypedArray())
                .showRationale(showRationale)
                .showSettingsDialog(showSettingsDialog)
                .requestCode(requestCode)
                .silent(silent)
                .toObservable().let {
            if (subscriber == null) {
                it.subscribe()
            } else {
                it.subscribe(subscriber)
            }
        }
    }

    open fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
