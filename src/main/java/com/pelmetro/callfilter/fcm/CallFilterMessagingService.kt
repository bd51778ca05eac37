package com.pelmetro.callfilter.fcm

import app.compat.PushReceiver
import org.json.JSONObject

/**
 * The messaging service the manifest declares: each parsed push goes to PushReceiver.
 */
class CallFilterMessagingService : WCFirebaseMessagingService() {

    /**
     * Every parsed push message goes to PushReceiver unchanged.
     */
    override fun parseMessage(json: JSONObject) {
        PushReceiver.handlePushMessage(this, json)
    }
}
