/*
 * Holds the view and a lazily created CompositeSubscription. start subscribes to the RxBus and
 * routes each event to onReceivedRxEvent, and stop clears all subscriptions.
 */
package app.ui

import com.pelmetro.callfilter.widget.rxbus.RxBus
import rx.Subscription
import rx.subscriptions.CompositeSubscription

open abstract class PresenterView<T> (val view: T) : Presenter {
    val subscriptions by lazy { CompositeSubscription() }

    fun addSubscription(subscription: Subscription) {
        subscriptions.add(subscription)
    }

    fun subscribeToEvents() {
        val sub = RxBus.getInstance().subscribe { event -> onReceivedRxEvent(event) }
        addSubscription(sub)
    }

    open fun onReceivedRxEvent(event: Any) {}

    fun unsubscribeAll() {
        // clear unsubscribes everything but keeps the composite usable, so the next start can add
        // a new subscription.
        subscriptions.clear()
    }

    override fun start() {
        subscribeToEvents()
    }

    override fun stop() {
        unsubscribeAll()
    }
}
