package com.pelmetro.callfilter.fcm

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import app.compat.AppLogger
import org.json.JSONObject
import push.TokenRegistry
import topic.FcmHelper
import tracking.CustomKeys

abstract class WCFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        AppLogger.log("fcm", "remoteMessage $remoteMessage")
        super.onMessageReceived(remoteMessage)

        // Messages that FcmHelper cannot turn into JSON stop here and never reach parseMessage.
        val json = FcmHelper.getJsonObject(remoteMessage) ?: return
        // Records the message id for crash reports before parsing, so a crash inside parseMessage
        // carries it; optString gives "" when the id is absent.
        CustomKeys.set("PushDebug", json.optString("id"))
        parseMessage(json)
    }

    override fun onNewToken(token: String) {
        AppLogger.log("fcm", "[FCM] receive token")
        // The new token is registered before the topic subscription is renewed.
        TokenRegistry.register(token)
        FcmHelper.subscribe()
    }

    abstract fun parseMessage(json: JSONObject)
}
