/*
 * A source of values delivered to a FlowCollector through suspending collect.
 */
package app.flow

interface Flow<out T> {

    suspend fun collect(collector: FlowCollector<T>)
}
