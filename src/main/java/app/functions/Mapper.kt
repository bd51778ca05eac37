/*
 * Declares a one-argument mapping contract that can also be invoked with varargs.
 */
package app.functions

interface Mapper<in T, out V> : ResultFunction<V>, Function1<T, V> {
    fun get(t: T): V
    fun toFunction(): MapperView<T, V>

    interface MapperView<in T, out V> : VarargCallable<V>, Function1<T, V>
}
