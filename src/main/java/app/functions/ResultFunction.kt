/*
 * Marks a vararg-invokable function as yielding a result of type V.
 */
package app.functions

interface ResultFunction<out V> : VarargFunction<V>
