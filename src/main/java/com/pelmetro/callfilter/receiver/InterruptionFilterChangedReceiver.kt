/*
 * Logs every interruption-filter broadcast, but sends an analytics event only when the current
 * notification filter differs from the one this receiver instance last saw.
 */
package com.pelmetro.callfilter.receiver

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.analytics.Analytics2
import app.compat.AppLogger

class InterruptionFilterChangedReceiver : BroadcastReceiver() {

    private val TAG = InterruptionFilterChangedReceiver::class.java.simpleName

    /**
     * This is null until the first broadcast, so the first broadcast always sends an event. It is
     * kept per instance, so a new receiver object starts over.
     */
    private var lastFilter: Int? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        val notificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        AppLogger.logInfo(TAG, "[onReceive] filter:" + notificationManager.currentInterruptionFilter)

        if (lastFilter == null || notificationManager.currentInterruptionFilter != lastFilter) {
            lastFilter = notificationManager.currentInterruptionFilter
            Analytics2.logFlurryEvent("interruption_filter_changed", notificationManager.currentInterruptionFilter.toString())
        }
    }
}
