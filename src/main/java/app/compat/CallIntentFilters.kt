/*
 * Holds shared intent filters for phone-state and power broadcasts, plus helpers that read intent
 * extras when the intent may be null.
 */
package app.compat

import android.content.Intent
import android.content.IntentFilter
import android.telephony.TelephonyManager

object CallIntentFilters {
    val phoneStateFilter: IntentFilter = IntentFilter().apply {
        // The highest int priority puts this receiver ahead of lower-priority receivers of ordered
        // broadcasts.
        priority = Int.MAX_VALUE
        addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        // These nonstandard action names sit beside the standard phone-state action, so a
        // broadcast with any of them matches.
        addAction("android.intent.action.PHONE_STATE_2")
        addAction("android.intent.action.PHONE_STATE2")
        addAction("android.intent.action.DUAL_PHONE_STATE")
        addAction("android.intent.action.PHONE_STATE_EXT")
        addAction("android.intent.action.NEW_OUTGOING_CALL")
    }


    val powerFilter: IntentFilter = IntentFilter().apply {
        addAction("android.intent.action.ACTION_POWER_CONNECTED")
        addAction("android.intent.action.ACTION_POWER_DISCONNECTED")
        priority = 1000
    }

    /**
     * A null intent returns defValue.
     */
    fun getIntExtra(intent: Intent?, key: String, defValue: Int): Int =
        intent?.getIntExtra(key, defValue) ?: defValue

    // Falls back to defValue, or to an empty string when that is null too
    fun getStringExtra(intent: Intent?, key: String, defValue: String?): String =
        intent?.getStringExtra(key) ?: defValue ?: ""



}
