/*
 * On any broadcast with a non-null context, schedules the wake service through a WakeServiceHelper
 * built for that context.
 */
package com.pelmetro.callfilter.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import wake.WakeServiceHelper

class WakeServiceReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        context?.let {
            WakeServiceHelper(it).schedule(context)
        }
    }
}
