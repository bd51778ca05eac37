/*
 * Handles Firebase Cloud Messaging callbacks: each message is parsed into JSON by TopicStore, its
 * id is recorded as a custom key, and the JSON is handed to the subclass's onMessageData, while
 * each new token is logged and registered.
 */
package com.evberia.whoscallsdk.core.fcm;

import com.evberia.whoscallsdk.core.utils.Logger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

import push.TokenRegistry;
import topic.TopicStore;
import tracking.CustomKeys;

/**
 * Receive FCM to handle firebase messaging.
 */
public abstract class WCFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Handle received message
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        if(message == null) {
            return;
        }

        Logger.log("[FCM] receive message from : " + message.getFrom());

        // parse message to json object
        JSONObject jsonData = TopicStore.parsePush(message);
        // Messages that do not parse are dropped without reaching onMessageData.
        if(jsonData == null) {
            return;
        }

        CustomKeys.set("PushDebug", jsonData.optString("id"));
        onMessageData(jsonData);
    }

    @Override
    public void onNewToken(String token) {
        // A null token is ignored and not registered.
        if(token == null) {
            return;
        }

        Logger.log("[FCM] receive token : " + token);
        TokenRegistry.register(token);
    }

    /**
     * Abstract method to receive message data
     */
    public abstract void onMessageData(JSONObject jsonData);
}
