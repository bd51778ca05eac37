/*
 * Handles push messages and token changes. Each message is logged, then turned into JSON by
 * TopicStore, and messages it cannot turn into JSON are dropped. The message's "id" is recorded
 * under the PushDebug key before the JSON goes to the subclass's parseMessage. A new token is
 * registered with TokenRegistry, and then all topics are marked subscribed.
 */
package com.pelmetro.callfilter.fcm

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import app.compat.AppLogger
import org.json.JSONObject
import push.TokenRegistry
import topic.TopicStore
import tracking.CustomKeys

abstract class WCFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        AppLogger.logInfo("fcm", "remoteMessage $remoteMessage")
        super.onMessageReceived(remoteMessage)

        // Messages that TopicStore cannot turn into JSON stop here and never reach parseMessage.
        val json = TopicStore.parsePush(remoteMessage) ?: return
        CustomKeys.set("PushDebug", json.optString("id"))
        parseMessage(json)
    }

    override fun onNewToken(token: String) {
        AppLogger.logInfo("fcm", "[FCM] receive token")
        TokenRegistry.register(token)
        TopicStore.markAllSubscribed()
    }

    abstract fun parseMessage(json: JSONObject)
}
