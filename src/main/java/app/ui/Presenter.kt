/*
 * Lifecycle contract whose start and stop BaseActivity calls from onStart and onStop.
 */
package app.ui

interface Presenter {
    fun start()
    fun stop()
}
