/*
 * Robolectric tests that hand CallFilterMessagingService push messages and a new token, then check
 * what is left behind. That means a notification and the screen its deep link opens, an update
 * service start, and the topic list stored as JSON under pref_topics in DeviceHelper preferences.
 * setUp sets the pass-intro flag, then creates a fresh service for every test. Messages are built
 * here as Bundles of string pairs wrapped in RemoteMessage, the way FCM delivers data payloads.
 * The last test calls PushReceiver.sendUserProperty directly instead of going through the service.
 */
package com.pelmetro.callfilter.fcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.receiver.DeepLinkReceiver;
import com.pelmetro.callfilter.service.UpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import app.compat.AppUtils;
import app.compat.PushReceiver;
import topic.TopicMap;
import topic.TopicObject;
import x4.DeviceHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages reach the app through its messaging service, as FCM delivers them.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingTest {
    private Application app;
    private CallFilterMessagingService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppUtils.createPassIntroFlag(app);
        service = Robolectric.buildService(CallFilterMessagingService.class).create().get();
    }

    /**
     * Takes alternating keys and values; with an odd count, the last key reads past the end of the
     * array and throws.
     */
    private static RemoteMessage message(String... keysAndValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(data);
    }

    @Test
    public void notificationBlockShowsANotificationThatOpensItsDeepLink() throws Exception {
        // The n.title, n.message and n.link keys ask for a notification whose tap opens the given
        // calldefend link.
        service.onMessageReceived(message("n.title", "Report settings", "n.message", "Check them",
                "n.link", "calldefend://goto?page=reportSetting"));
        ShadowLooper.idleMainLooper();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test expects the push notification to be posted under id 1000.
        Notification shown = shadowOf(nm).getNotification(1000);
        assertNotNull(shown);
        assertEquals("Report settings", shadowOf(shown).getContentTitle().toString());

        // Robolectric does not act on a tap, so the PendingIntent's saved Intent is delivered to
        // DeepLinkReceiver by hand. The reportSetting page must then start SingleFragmentActivity
        // with screen type 17.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(DeepLinkReceiver.class.getName(), tap.getComponent().getClassName());
        new DeepLinkReceiver().onReceive(app, tap);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SingleFragmentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(17, opened.getIntExtra("extra_fragment_type", -1));
    }

    @Test
    public void newSpamDbVersionStartsTheUpdateService() {
        // The v value is far larger than any version the app could hold, so this message must
        // always count as a newer database and lead to an update.
        service.onMessageReceived(message("glpush_id", "p-db",
                "custom", "{\"kuma\":{\"welmera\":{\"v\":999999999999}}}"));

        // the app's own start also starts services; the push's update is the one sent from the push
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !started.getBooleanExtra("extra_from_push", false));
        assertNotNull(started);
        // The matching start must be UpdateService's update_database action with update type 1.
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        assertEquals("callfilter.action.update_database", started.getAction());
        assertEquals(1, started.getIntExtra("extra_update_type", -1));
    }

    @Test
    public void newTokenMarksTheTopicsForSubscription() {
        // Two stored topics: a region topic in state 0 and autoDbUpdate in state -1. After the new
        // token, only the region topic must remain, now in state 1, and the token must be saved
        // under pref_push_token.
        TopicMap stored = new TopicMap(Arrays.asList(
                new TopicObject("topic_region_HK", "topic_region", 0),
                new TopicObject("autoDbUpdate", "autoDbUpdate", -1)));
        DeviceHelper.getPreferences().setString("pref_topics", new Gson().toJson(stored));

        service.onNewToken("new-token");

        TopicMap topics = new Gson().fromJson(DeviceHelper.getPreferences().getString("pref_topics", ""), TopicMap.class);
        assertEquals(1, topics.getTopics().size());
        assertEquals("topic_region_HK", topics.getTopics().get(0).getTopic());
        assertEquals(1, topics.getTopics().get(0).getState());
        assertEquals("new-token", DeviceHelper.getPreferences().getString("pref_push_token", null));
    }

    @Test
    public void aRegionSubscribedAgainDropsTheRegionStillPendingFromTheStoredTopics() {
        // HK is stored in state 0 and JP in state 1. Subscribing HK again must leave HK as the
        // only topic, dropping JP.
        TopicMap stored = new TopicMap(Arrays.asList(
                new TopicObject("HK", "topic_region", 0),
                new TopicObject("JP", "topic_region", 1)));
        DeviceHelper.getPreferences().setString("pref_topics", new Gson().toJson(stored));

        PushReceiver.sendUserProperty("topic_region", "HK", true);

        TopicMap topics = new Gson().fromJson(DeviceHelper.getPreferences().getString("pref_topics", ""), TopicMap.class);
        assertEquals(1, topics.getTopics().size());
        assertEquals("HK", topics.getTopics().get(0).getTopic());
    }
}
