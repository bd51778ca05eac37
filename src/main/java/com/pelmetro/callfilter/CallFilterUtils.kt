/*
 * Wraps a permission request in an RxJava Observable. create builds a PermissionRequest, and each
 * subscription to toObservable runs emitScan, which attaches a SubscriberObserver as the listener
 * and starts the request.
 */
package com.pelmetro.callfilter

import android.content.Context
import app.resource.PermissionResult
import app.resource.FragmentSearchBinding
import permission.PermissionListener
import rx.Observable
import rx.Subscriber

class CallFilterUtils {
    companion object {
        @JvmStatic
        fun create(context: Context): PermissionRequest {

            return PermissionRequest(context)
        }
    }
    class PermissionRequest : FragmentSearchBinding<PermissionRequest> {
        companion object {
            // Runs the request and reports its outcome, or any failure, to the subscriber.
            private fun emitScan(task: PermissionRequest, subscriber: Subscriber<in PermissionResult>) {
                val cb = SubscriberObserver(subscriber)
                // The listener is attached before request() so that a result delivered during that
                // call still reaches the subscriber; exceptions thrown by either call become
                // onError.
                try {
                    task.setListener(cb)
                    task.request()
                } catch (e: Exception) {
                    subscriber.onError(e)
                }
            }
        }

        constructor(context: Context) : super(context)

        fun toObservable(): Observable<PermissionResult> {
            // Nothing runs until something subscribes, and each new subscriber starts its own
            // request.
            return Observable.create<PermissionResult> { subscriber -> emitScan(this, subscriber) }
        }
    }
    // Completes the stream when nothing is missing, otherwise emits the missing entries.
    class SubscriberObserver(val emitter: Subscriber<in PermissionResult>) : PermissionListener {

        override fun onGranted() {
            emitter.onCompleted()
        }

        override fun onDenied(paths: List<String>) {
            emitter.onNext(PermissionResult(paths))
        }
    }
}
