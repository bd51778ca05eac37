package com.pelmetro.callfilter.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.compat.AppUtils
import app.compat.PowerStatus

class ChargingStatusReceiver : BroadcastReceiver() {

    /**
     * MIN_VALUE means no broadcast seen yet, so an unplugged first broadcast still stops the
     * service.
     */
    var lastChargeState = Integer.MIN_VALUE
        private set

    override fun onReceive(context: Context?, intent: Intent?) {
        // ACTION_POWER_CONNECTED carries no plugged extra: a connected charger starts the charging
        // lock screen check instead of reading as unplugged.
        if (intent?.action == Intent.ACTION_POWER_CONNECTED) {
            lastChargeState = 1
            AppUtils.startChargingLockCheck(context)
            return
        }
        val isPlugged = PowerStatus.readPluggedState(intent?.extras)

        // 0 means unplugged: stop only on the change from plugged to unplugged
        if (intent != null && isPlugged == 0
                && lastChargeState != 0) {
            AppUtils.stopFuncService(context)
        }

        // Recorded even when the intent is null.
        lastChargeState = isPlugged
    }
}
