/*
 * Wraps iterators and sequences so that each can be iterated only once.
 */
package app.sequences

fun <T> Iterator<T>.asSequence(): Sequence<T> =
        Sequence { this }.constrainOnce()
internal fun <T> Sequence<T>.constrainOnce(): Sequence<T> =
        if (this is ConsumeOnceSequence<T>) this else ConsumeOnceSequence(this)
