/*
 * Asks Firebase Messaging for the current token and hands it to TokenRegistry.register only when
 * that task succeeds.
 */
package com.pelmetro.callfilter.util;

import com.google.firebase.messaging.FirebaseMessaging;

import push.TokenRegistry;

/**
 * Registers the current push token again.
 */
public class PushTokenHelper {
    public static void registerPushToken() {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(TokenRegistry::register);
    }
}
