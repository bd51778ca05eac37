/*
 * Wraps each collector in a SafeCollector bound to the caller's coroutine context and runs
 * collectImpl with it. The finally block releases it even on failure.
 */
package app.flow

import ke.SafeCollector
import kotlin.coroutines.coroutineContext

internal abstract class AbstractFlow<out T> : Flow<T> {

    public final override suspend fun collect(collector: FlowCollector<T>) {
        val safeCollector = SafeCollector(collector, coroutineContext)
        try {
            collectImpl(safeCollector)
        } finally {
            safeCollector.releaseIntercepted()
        }
    }

    public abstract suspend fun collectImpl(collector: FlowCollector<T>)
}
