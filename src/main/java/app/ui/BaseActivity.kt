/*
 * Activity base that forwards onStart and onStop to a presenter. setPresenter must run before
 * onStart, because the lateinit field throws if it is read before being set.
 */
package app.ui

import android.content.Context
import androidx.appcompat.app.AppCompatActivity

open abstract class BaseActivity<T: Presenter> : AppCompatActivity() {

    lateinit var basePresenter: T

    open fun setPresenter(presenter: T) {
        basePresenter = presenter
    }

    open fun asContext(): Context = this

    override fun onStart() {
        super.onStart()
        basePresenter.start()
    }

    override fun onStop() {
        basePresenter.stop()
        super.onStop()
    }
}
