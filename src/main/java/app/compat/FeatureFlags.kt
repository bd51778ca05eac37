/*
 * Exposes one feature switch; isEnabled() always returns false.
 */
package app.compat

object FeatureFlags {
    @JvmStatic
    fun isEnabled(): Boolean {
        return false
    }
}
