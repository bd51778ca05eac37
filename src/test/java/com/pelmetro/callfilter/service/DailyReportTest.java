/*
 * Runs the routine-task service's send-mail action and checks what reaches the local API server
 * and notification 4. With no purchase saved, no request is made and no notification appears. With
 * a subscription saved, a refused post notifies failure and leaves lastSendMailTime at 0. A post
 * to the accepting path then carries the configured address and the seeded blocked number, and
 * notifies success. The steps share the Realm file, the AppSettings singleton, the system
 * properties that OJni reads, and the server's record of requests, so their order matters.
 */
package com.pelmetro.callfilter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.util.OJni;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.billing.ConnectivityUtils;
import app.data.BlockHistory;
import app.data.RealmHelper;
import app.list.AppSettings;
import io.realm.Realm;
import standin.ApiServer;

/**
 * The daily call report that the alarm hands the routine-task service (issue 9): a pro check keeps
 * it from an unpaid user; once paid, the day's block history is posted to the report endpoint of
 * the API server stand-in and the result is notified.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyReportTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Records every request it receives, so the test can read bodies back after the service has
     * posted them.
     */
    private final ApiServer server = new ApiServer();

    @After
    public void tearDown() {
        // Stops the server even when an assertion failed, so the next test can start its own.
        server.stop();
    }

    /**
     * Builds a fresh service and delivers one start command with the send-mail action. It then
     * polls up to 100 times, 50 ms apart (about 5 s), until notification 4 exists. Idling the main
     * looper lets callbacks that the worker posted back actually run. When no notification ever
     * comes, as in the unpaid case, the loop runs its full length and returns without failing.
     */
    private void sendDailyReport() throws InterruptedException {
        Robolectric.buildService(RoutineTaskService.class, new Intent(app, RoutineTaskService.class)
                .setAction("callfilter.send_email")).create().startCommand(0, 1);
        for (int i = 0; i < 100 && shadowOf(app.getSystemService(NotificationManager.class)).getNotification(4) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theDailyReportIsNotSentWhileUnpaidAndIsOncePaid() throws Exception {
        // Drops the cached settings singleton so it is rebuilt for this test's preferences.
        AppSettings.instance = null;
        System.setProperty("callfilter.ojni.dbKey", "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef");
        server.start();
        System.setProperty("callfilter.ojni.wcDailyCallReportPath", server.url("daily_report"));
        // OJni caches the report path, so clearing it after the property is set makes the next
        // read pick up the new URL.
        OJni.wcDailyCallReportPath = null;
        // Opening once fills in RealmHelper.configuration, which deleteRealm needs, and the delete
        // removes rows left by earlier tests.
        RealmHelper.openRealm().close();
        Realm.deleteRealm(RealmHelper.configuration);
        Realm realm = RealmHelper.openRealm();
        realm.executeTransaction(r -> {
            // One blocked entry with primary key 1, timestamped 60000 ms before now, which should
            // appear in the report's block list.
            BlockHistory blocked = r.createObject(BlockHistory.class, 1);
            blocked.realmSet$number("0912345678");
            blocked.realmSet$ts(System.currentTimeMillis() - 60000);
            blocked.realmSet$type(1);
        });
        realm.close();
        // The report switch and the mail address that the service reads; the address comes back in
        // the posted body.
        AppSettings.getInstance().putBoolean2("dailyCallReport", true);
        AppSettings.getInstance().putString2("dailyCallReportMail", "me@example.com");

        sendDailyReport();
        // Without a saved purchase, the pro check stops the send before any request or
        // notification.
        assertTrue(server.requests.isEmpty());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(4));

        // the same alarm once a subscription is on record
        ConnectivityUtils.savePurchase(app, new ConnectivityUtils.PurchaseRecord("subs", "pro_monthly", System.currentTimeMillis()));
        // a send that the server refuses is not on record as the day's report
        System.setProperty("callfilter.ojni.wcDailyCallReportPath", server.url("refused"));
        // Same cache reset as above, so the next send goes to the refusing path.
        OJni.wcDailyCallReportPath = null;
        sendDailyReport();
        assertEquals(app.getString(R.string.daily_call_report_email_send_fail),
                shadowOf(app.getSystemService(NotificationManager.class)).getNotification(4).extras.getCharSequence("android.text").toString());
        assertEquals(0L, AppSettings.getInstance().getLong("lastSendMailTime"));
        // Clears the failure notification; otherwise the next sendDailyReport would see
        // notification 4 at once and stop waiting before the new send finishes.
        app.getSystemService(NotificationManager.class).cancel(4);

        System.setProperty("callfilter.ojni.wcDailyCallReportPath", server.url("daily_report"));
        OJni.wcDailyCallReportPath = null;
        sendDailyReport();
        // Only requests to the accepting path are read; the refused one went to /refused.
        JSONObject body = new JSONObject(server.requestsTo("/daily_report").get(0).bodyText());
        assertEquals("me@example.com", body.getString("email"));
        // The first entry of the "block" array carries the number seeded above under key "pn".
        assertEquals("0912345678", body.getJSONArray("block").getJSONObject(0).getString("pn"));
        assertEquals(app.getString(R.string.daily_call_report_email_send_success),
                shadowOf(app.getSystemService(NotificationManager.class)).getNotification(4).extras.getCharSequence("android.text").toString());
        // A successful send stores a positive time, unlike the refused one.
        assertTrue(AppSettings.getInstance().getLong("lastSendMailTime") > 0);
    }
}
