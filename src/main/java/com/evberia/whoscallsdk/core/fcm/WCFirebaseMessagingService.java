package com.evberia.whoscallsdk.core.fcm;

import com.evberia.whoscallsdk.core.utils.EventLogger;
import com.evberia.whoscallsdk.core.utils.Logger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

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

        Logger.log("[FCM] receive message from : " + message.a());

        // parse message to json object
        JSONObject jsonData = FcmMessageHandler.parse(message);
        // Messages that fail to parse are dropped without reaching onMessageData.
        if(jsonData == null) {
            return;
        }

        EventLogger.logEvent("PushDebug", jsonData.optString("id"));
        onMessageData(jsonData);
    }

    /**
     * A token is persisted only when it is non-null.
     */
    @Override
    public void a(String token) {
        if(token == null) {
            return;
        }

        Logger.log("[FCM] receive token : " + token);
        FcmMessageHandler.saveToken(token);
    }

    /**
     * Abstract method to receive message data
     */
    public abstract void onMessageData(JSONObject jsonData);
}
