/*
 * Builds generator-style iterators from a suspending block. The block does not start until hasNext
 * or next is called. lazySequence creates a fresh coroutine on each iterator() call, so the
 * sequence can be iterated repeatedly.
 */
package app.sequences

import kotlin.coroutines.intrinsics.createCoroutineUnintercepted

fun <T> sequence(block: suspend SequenceScope<T>.() -> Unit): Iterator<T> {
    val iterator = SequenceIterator<T>()
    iterator.continuation = block.createCoroutineUnintercepted(receiver = iterator, completion = iterator)
    return iterator
}
fun <T> lazySequence(block: suspend SequenceScope<T>.() -> Unit): Sequence<T> {
    return object : Sequence<T> {
        override fun iterator(): Iterator<T> = sequence(block)
    }
}
