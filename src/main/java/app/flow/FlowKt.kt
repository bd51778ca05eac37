/*
 * Builds a Flow that runs block again on every collect call.
 */
package app.flow

public fun <T> flow(block: suspend FlowCollector<T>.() -> Unit): Flow<T> =
    BlockFlow(block)
