/*
 * Decides whether an untyped value counts as blank.
 */
package app.compat

object ValueUtils {
    fun isBlank(any: Any?): Boolean {
        // Each break leaves this run-once loop to return true. For example, null or " \t" give
        // true, while "a" falls through and ends false, and an empty Set is also false.
        findBlank@ do {
            if (any == null) break@findBlank
            if (any is String) {
                if (any.trim { it <= ' ' }.isEmpty()) break@findBlank
            }
            if (any is Map<*, *>) {
                return any.isEmpty()
            }
            if (any is List<*>) {
                return any.isEmpty()
            }
            return any is Array<*> && any.size == 0
        } while (false)
        return true
    }


}
