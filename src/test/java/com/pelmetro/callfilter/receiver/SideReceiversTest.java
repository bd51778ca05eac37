/*
 * Sends broadcasts to two receivers and checks their effects. A push payload becomes a
 * notification with a deep link, and a Do Not Disturb filter change becomes a Flurry analytics
 * event. FlurryAgent.logEvent is replaced by a Robolectric shadow that records each event as
 * name:parameter in a static list. The second test creates MainService so that the filter-change
 * receiver it registers is present, and destroys the service after the broadcast.
 */
package com.pelmetro.callfilter.receiver;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.pelmetro.callfilter.service.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The side receivers, reached by broadcasts of their actions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SideReceiversTest.ShadowFlurryAgent.class)
public class SideReceiversTest {

    /** Records the analytics events instead of handing them to the Flurry SDK. */
    @Implements(FlurryAgent.class)
    public static class ShadowFlurryAgent {
        /**
         * Static because the shadowed logEvent is static and the test reads the list directly
         * without an instance.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected static FlurryEventRecordStatus logEvent(String event, Map<String, String> params) {
            // Only the value under "parameter" is kept, so the filter change appears as
            // interruption_filter_changed followed by the filter constant.
            events.add(event + ":" + params.get("parameter"));
            // Reporting the event as recorded lets the calling code carry on as it would with the
            // real SDK.
            return FlurryEventRecordStatus.kFlurryEventRecorded;
        }
    }

    @Test
    public void kumaPushWithANavigationNotificationShowsItsDeepLink() {
        Application app = RuntimeEnvironment.getApplication();
        // The payload travels as JSON under the com.pelmetro.push extra; a NAVIGATION notification
        // carries a link for the tap to open.
        app.sendBroadcast(new Intent("kuma.push").putExtra("com.pelmetro.push", "{\"id\":\"p-7\",\"notification\":"
                + "{\"type\":\"NAVIGATION\",\"title\":\"Report settings\",\"message\":\"Check them\","
                + "\"link\":\"calldefend://goto?page=reportSetting\"}}"));
        ShadowLooper.idleMainLooper();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 1000 is the id under which the receiver posts the push notification.
        Notification shown = shadowOf(nm).getNotification(1000);
        assertEquals("Report settings", shadowOf(shown).getContentTitle().toString());
        // The tap intent targets DeepLinkReceiver and carries the link as its data.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(DeepLinkReceiver.class.getName(), tap.getComponent().getClassName());
        assertEquals("calldefend://goto?page=reportSetting", tap.getDataString());
    }

    @Test
    public void interruptionFilterChangeIsSentAsAnAnalyticsEvent() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Policy access lets the test set the interruption filter, which the platform refuses
        // otherwise.
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        // the system sends this broadcast to registered receivers only: the block service's
        ServiceController<MainService> blockService = Robolectric.buildService(MainService.class).create();

        // Robolectric delivers the broadcast to receivers registered at runtime, including the one
        // MainService registered in create.
        app.sendBroadcast(new Intent(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED));
        ShadowLooper.idleMainLooper();
        // The service is destroyed only after delivery, so its receiver is registered while the
        // broadcast is handled.
        blockService.destroy();

        // The recorded list is the failure message, so a mismatch shows which events did arrive.
        assertTrue(ShadowFlurryAgent.events.toString(),
                ShadowFlurryAgent.events.contains("interruption_filter_changed:" + NotificationManager.INTERRUPTION_FILTER_PRIORITY));
    }
}
