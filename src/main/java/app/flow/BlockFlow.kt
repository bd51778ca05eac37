/*
 * A flow that runs the block with the collector as receiver.
 */
package app.flow

internal class BlockFlow<T>
(private val block: suspend FlowCollector<T>.() -> Unit) : AbstractFlow<T>() {

    override suspend fun collectImpl(collector: FlowCollector<T>) {
        collector.block()
    }
}
