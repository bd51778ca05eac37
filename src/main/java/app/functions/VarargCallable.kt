/*
 * Joins vararg invocation with Kotlin's Function type to make callable views.
 */
package app.functions

interface VarargCallable<out R> : VarargFunction<R> , Function<R>
