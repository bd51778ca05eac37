/*
 * Runs a suspending block as a pull-based iterator; one object serves as the block's yield scope,
 * the iterator, and the coroutine's completion. hasNext resumes the stored continuation until the
 * block either yields or finishes. yield parks the value in state 3 and suspends, saving the
 * continuation for the next resume. next hands out the parked value and drops back to state 0, so
 * the following hasNext resumes the block again.
 */
package app.sequences

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume

internal class SequenceIterator<T> : SequenceScope<T>(), Iterator<T>, Continuation<Unit> {
    // 0 -- no value ready, the block must run to its next yield
    // 1 -- iterating a sub-iterator, its next element not checked yet
    // 2 -- next element of the sub-iterator is ready
    // 3 -- yielded value is ready
    // 4 -- iteration complete
    // 5 -- the block is running or has failed
    private var state = 0
    private var nextValue: T? = null
    private var nextIterator: Iterator<T>? = null
    var continuation: Continuation<Unit>? = null

    public override fun hasNext(): Boolean {
        while (true) {
            val state = state
            when (state) {
                0 -> {}
                1 -> {
                    if (nextIterator!!.hasNext()) {
                        this.state = 2
                        return true
                    } else {
                        nextIterator = null
                    }
                }
                2, 3 -> return true
                4 -> return false
                else -> throw exceptionalState()
            }
            // Reaching this point means no value is ready. Marking the state as 5 first means an
            // exception from the block leaves the iterator failed. Clearing continuation before
            // resuming stops the same step from being resumed twice.
            this.state = 5
            val step = continuation!!
            this.continuation = null
            step.resume(Unit)
        }
    }

    public override fun next(): T {
        val state = state
        when (state) {
            // With nothing ready, hasNext drives the block, and the recursive next then takes the
            // value from state 2 or 3, or throws NoSuchElementException if the block has ended.
            0, 1 -> return nextOrThrow()
            2 -> {
                this.state = 1
                return nextIterator!!.next()
            }
            3 -> {
                this.state = 0
                val result = nextValue as T
                nextValue = null
                return result
            }
            else -> throw exceptionalState()
        }
    }

    private fun exceptionalState(): Throwable =
        when (state) {
            4 -> NoSuchElementException()
            5 -> IllegalStateException("Iterator has failed.")
            else -> IllegalStateException("Unexpected state of the iterator: $state")
        }

    override suspend fun yield(value: T) {
        nextValue = value
        state = 3
        return suspendCoroutineUninterceptedOrReturn { c ->
            continuation = c
            COROUTINE_SUSPENDED
        }
    }

    override fun resumeWith(result: Result<Unit>) {
        // A failure from the block is rethrown here before the state changes, so the state stays
        // 5; normal completion moves the iterator to state 4.
        result.getOrThrow()
        state = 4
    }

    override val context: CoroutineContext
        get() = EmptyCoroutineContext

    private fun nextOrThrow(): T {
        if (!hasNext()) throw NoSuchElementException()
        return next()
    }

}
