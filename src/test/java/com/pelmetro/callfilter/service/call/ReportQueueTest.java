/*
 * Checks that a call report the after-call service cannot deliver is kept in the task queue and
 * resent later. The server first answers 503, so the report lands as one TaskQueue row of type 1
 * and a retry alarm is scheduled. The test then takes the intent saved in that alarm and starts
 * the service with it once the server accepts. It expects the queue to empty and a second request
 * to /report carrying the same tag. The waits poll the Realm and the server's request list,
 * because the sending happens off the test thread.
 */
package com.pelmetro.callfilter.service.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evberia.whoscallsdk.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.function.BooleanSupplier;

import app.compat.AppInfo;
import app.data.RealmHelper;
import app.data.TaskQueue;
import app.list.AppSettings;
import io.realm.Realm;
import standin.ApiServer;

/**
 * A report the after-call service cannot deliver waits in the task queue, and the queued-report
 * action of its retry alarm sends it once the API server stand-in takes reports again.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportQueueTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ApiServer server = new ApiServer();

    @Before
    public void setUp() throws Exception {
        // Rebuilds the settings singleton and wipes the Realm file so no queued task from an
        // earlier test is counted.
        AppSettings.instance = null;
        System.setProperty("callfilter.ojni.dbKey", "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef");
        RealmHelper.openRealm().close();
        Realm.deleteRealm(RealmHelper.configuration);
        server.start();
        // Points the SDK's server setting at the local server, so reports sent through the SDK
        // arrive there.
        Utils.putEncryptedPref(app, "debug_server", server.url(""));
        // a Japanese SIM: outside HK reports go through the maker SDK
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("jp");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 300 times, 50 ms apart (about 15 s), idling the main looper each round. It
     * returns without failing when the condition never holds, so callers assert afterwards.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Counts queued tasks of type 1 in a fresh Realm instance, closing it in finally so no
     * instance stays open across polls.
     */
    private static long queued() {
        Realm realm = RealmHelper.openRealm();
        try {
            return realm.where(TaskQueue.class).equalTo("type", 1).count();
        } finally {
            realm.close();
        }
    }

    private static void start(Intent intent) {
        // Each call builds a new service instance and delivers one start command with start id 1.
        Robolectric.buildService(CallEventService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void aRefusedReportIsQueuedAndTheQueuedReportActionSendsItLater() throws Exception {
        // Every request is answered with 503 until this is reset to 0.
        server.failWith = 503;
        ReportCallParcel report = new ReportCallParcel();
        report.setNumber("0912345678");
        report.setType(1);
        report.setCity(AppInfo.getCity());
        report.setTag("Fake bank");
        start(new Intent("com.pelmetro.callfilter.report_call").putExtra("extra_report_info", report));
        waitFor(() -> queued() == 1);
        assertEquals(1, queued());

        Intent retry = null;
        // Scans every scheduled alarm's PendingIntent for the queued-report action; if several
        // match, the last one wins.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if ("com.pelmetro.callfilter.report_calls_in_queue".equals(fired.getAction())) {
                retry = fired;
            }
        }
        assertNotNull(retry);

        // From here the server accepts, so the resend can succeed.
        server.failWith = 0;
        start(retry);
        // Two requests are expected: the refused first attempt at index 0 and the resend at index
        // 1.
        waitFor(() -> queued() == 0 && server.requestsTo("/report").size() == 2);

        assertEquals(0, queued());
        assertEquals(2, server.requestsTo("/report").size());
        // The resent body still holds the tag set on the parcel, so the queued task kept the
        // report's details.
        assertEquals("Fake bank", new JSONObject(server.requestsTo("/report").get(1).bodyText()).getString("tag"));
    }
}
