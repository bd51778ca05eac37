package com.pelmetro.callfilter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.helpers.NotificationHelper;

import app.prefs.PrefStore;

/**
 * Receives the alarm that AppUpdateChecker.scheduleUpdateNotification sets and shows the
 * update-suggestion notification. The version the alarm was set for becomes the last notified
 * one, so checkNotifyUpdate does not schedule it again.
 */
public class JobIntentServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent and any other action are ignored.
        if (intent == null || !"com.pelmetro.callfilter.action.notify_app_update".equals(intent.getAction())) {
            return;
        }
        String version = PrefStore.getInstance().getString("prefPendingNotifyAppUpdateVersion");
        // Stored before the notification is shown, so checkNotifyUpdate does not schedule this
        // version again.
        PrefStore.getInstance().putString("prefLastNotifyUpdateVersion", version);
        NotificationHelper.showUpdateSuggestion(context);
    }
}
