/*
 * Passes every broadcast it receives, with its context and intent unchanged, to
 * DeepLinkHelper.handleDeepLinkBroadcast; no action is checked here.
 */
package com.pelmetro.callfilter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.helpers.DeepLinkHelper;

/**
 * Receives the taps and dismissals of deep-link notifications.
 */
public class DeepLinkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DeepLinkHelper.handleDeepLinkBroadcast(context, intent);
    }
}
