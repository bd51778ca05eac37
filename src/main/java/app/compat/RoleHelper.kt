package app.compat

import android.app.role.RoleManager
import android.content.Context
import android.content.Intent

/**
 * The default-app roles (dialer, call screening) through RoleManager, from Android Q on; before
 * that no role exists on the device.
 */
object RoleHelper {
    private fun roleManager(context: Context): RoleManager? =
        if (SdkVersion.isQOrLater()) context.getSystemService(RoleManager::class.java) else null

    @JvmStatic
    fun hasRole(context: Context, role: String): Boolean =
        roleManager(context)?.isRoleAvailable(role) ?: false

    /** True while the role exists on the device but this app does not hold it. */
    @JvmStatic
    fun isRoleMissing(context: Context, role: String): Boolean {
        val manager = roleManager(context) ?: return false
        return manager.isRoleAvailable(role) && !manager.isRoleHeld(role)
    }

    @JvmStatic
    fun createRoleRequestIntent(context: Context, role: String): Intent? =
        if (hasRole(context, role)) roleManager(context)?.createRequestRoleIntent(role) else null
}
