/*
 * Root contract: invoke with any number of untyped arguments and return R.
 */
package app.functions

interface VarargFunction<out R> {
    operator fun invoke(vararg args: Any?): R
}
