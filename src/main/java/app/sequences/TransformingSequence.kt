/*
 * Lazily maps each source element through transformer as it is pulled. Every iterator() call
 * starts a fresh iterator over the source sequence.
 */
package app.sequences

class TransformingSequence<T, R>(
    private val sequence: Sequence<T>,
    private val transformer: (T) -> R
) : Sequence<R> {

    override fun iterator(): Iterator<R> = TransformingIterator()

    private inner class TransformingIterator : Iterator<R> {
        private val sourceIterator: Iterator<T> = sequence.iterator()

        override fun hasNext(): Boolean = sourceIterator.hasNext()

        override fun next(): R = transformer(sourceIterator.next())
    }
}
