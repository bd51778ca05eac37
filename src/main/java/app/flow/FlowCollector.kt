/*
 * Receives the values a Flow pushes through suspending emit.
 */
package app.flow

interface FlowCollector<in T> {

    suspend fun emit(value: T)
}
