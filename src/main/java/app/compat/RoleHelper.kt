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

    /**
     * True while this app holds the role.
     */
    @JvmStatic
    fun isRoleHeld(context: Context, role: String): Boolean =
        roleManager(context)?.isRoleHeld(role) ?: false

    @JvmStatic
    fun createRoleRequestIntent(context: Context, role: String): Intent? =
        if (hasRole(context, role)) roleManager(context)?.createRequestRoleIntent(role) else null
}
