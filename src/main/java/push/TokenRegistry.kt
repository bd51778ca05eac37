package push

import x4.DeviceHelper

/**
 * Keeps the current push token.
 */
object TokenRegistry {

    @JvmStatic
    fun register(token: String) {
        // Replaces any earlier token in the "device_helper" preferences.
        DeviceHelper.getPreferences().setString("pref_push_token", token)
    }
}
