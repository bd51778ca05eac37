/*
 * Receiver for generator blocks: yield hands out one value and suspends.
 */
package app.sequences

abstract class SequenceScope<in T> {
    abstract suspend fun yield(value: T)
}
