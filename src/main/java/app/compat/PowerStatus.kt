/*
 * Reads the plugged value from a battery Bundle and logs power status actions to analytics under
 * the "power_status" event.
 */
package app.compat

import android.os.Bundle
import app.analytics.Analytics2

object PowerStatus {

    @JvmStatic
    fun readPluggedState(batteryBundle: Bundle?): Int {
        // A null bundle and a bundle without the key both yield 0.
        val plugged = batteryBundle?.getInt("plugged", 0) ?: 0
        validatePlugged(plugged)
        return plugged
    }

    @JvmStatic
    fun validatePlugged(plugged: Int?) {
        when (plugged) {
            null, 1, 2 -> return
        }
    }

    @JvmStatic
    fun logPowerStatus(action: String) {
        Analytics2.logFlurryEvent("power_status", action)
    }
}
