/*
 * Reads and writes string preferences through the DeviceHelper singleton, always passing true as
 * its third argument.
 */
package app.compat

import app.device.DeviceHelper

object PrefsUtils {
    @JvmStatic
    fun getString(key: String, defValue: String?): String? =
        DeviceHelper.getInstance().getString(key, defValue, true)

    @JvmStatic
    fun putString(key: String, value: String?) {
        DeviceHelper.getInstance().putString(key, value, true)
    }
}
