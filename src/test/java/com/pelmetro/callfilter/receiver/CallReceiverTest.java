/*
 * Robolectric tests that follow incoming and outgoing calls on numbers in the app's lists, from
 * the broadcast through to their effects. Those effects are dropped calls, notifications, the
 * caller-ID overlay, auto SMS replies and BlockHistory rows. setUp clears every singleton the call
 * path keeps, sets the database key, and grants the answer-calls permission, the call-screening
 * role and overlay drawing. Robolectric only records service starts, so runStarted finds a
 * recorded intent and runs that service by hand. Realm writes are awaited by draining
 * RealmHelper's executor, and DroppingTelecom replaces TelecomManager so each ended call is
 * counted.
 */
package com.pelmetro.callfilter.receiver;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.call.BlockCallNotifyService;
import com.pelmetro.callfilter.service.CallDialogService;
import com.pelmetro.callfilter.service.call.CallEventService;
import com.pelmetro.callfilter.util.AppUtil;
import com.pelmetro.callfilter.widget.QuietModeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import app.compat.CallInfoCache;
import app.compat.ClockUtils;
import app.compat.PermissionHelper;
import app.data.BlockHistory;
import app.data.CallEventBus;
import app.data.RealmHelper;
import app.list.AppSettings;
import bus.CallInfoBus;
import io.realm.Realm;
import phonestate.CallStateHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Incoming calls, from the phone-state broadcast that the manifest routes to CallReceiver, on
 * numbers in the app's own lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallReceiverTest.DroppingTelecom.class)
public class CallReceiverTest {
    private static final String NUMBER = "2125550123";

    /** The telecom service as a device gives it to the call-screening app: endCall drops the ringing call. */
    @Implements(TelecomManager.class)
    public static class DroppingTelecom extends ShadowTelecomManager {
        /**
         * Static because Robolectric creates the shadow instance itself, so the tests read the
         * count through the class; setUp sets it back to 0.
         */
        static int dropped;

        @Implementation
        public boolean endCall() {
            dropped++;
            return true;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every cached singleton is cleared so a call state, quiet mode or audio manager left by
        // an earlier test cannot change how this one runs.
        AppSettings.instance = null;
        System.setProperty("callfilter.ojni.dbKey", "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef");
        RealmHelper.configuration = null;
        CallStateHandler.instance = null;
        CallInfoBus.instance = null;
        QuietModeManager.instance = null;
        MyApplication.audioManager = null;
        CallEventBus.InstanceHolder.INSTANCE = new CallEventBus();
        CallInfoCache.clear();
        CallReceiver.dynamicRegisterEnabled = false;
        DroppingTelecom.dropped = 0;
        // The tests that expect a drop reach endCall with this permission and the call-screening
        // role in place, and overlay drawing is allowed for the caller-ID window.
        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        shadowOf(app.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_CALL_SCREENING);
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        // The cache is static, so without this the granted result would carry into later tests run
        // in the same process.
        PermissionHelper.permissionCache.clear(); // the grant above must not outlive this test
    }

    /**
     * Stores the number through the same async call the app uses, waits for the executor to run
     * it, then idles the looper so any callback posted back has run. listCategory -1 is the block
     * list and -2 the list the overlay tests use.
     */
    private void store(int listCategory, String name, String number) throws Exception {
        RealmHelper.asyncInsertOrUpdateCustomNumber(listCategory, name, number, null);
        RealmHelper.getExecutor().submit(() -> null).get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sends the broadcast the system sends when the call state changes; Robolectric delivers it to
     * the receiver the manifest declares, and the idle runs that receiver's onReceive.
     */
    private void phoneState(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        ShadowLooper.idleMainLooper();
    }

    /** Runs the next service the app started of the given class (and action, when given). */
    private <T extends Service> T runStarted(Class<T> service, String action) {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
            // Running out of recorded starts before a match fails the test with the service's
            // name.
            assertNotNull(service.getSimpleName() + " not started", started);
        } while (!service.getName().equals(started.getComponent().getClassName())
                || (action != null && !action.equals(started.getAction())));
        // The service is created with the recorded intent and given onStartCommand with flags 0
        // and start id 1, then the looper runs what it posted.
        T running = Robolectric.buildService(service, started).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        return running;
    }

    /**
     * The executor is drained and the looper idled first, so a history write still queued is
     * included; the rows are copied into a list before the Realm is closed.
     */
    private List<BlockHistory> history() throws Exception {
        RealmHelper.getExecutor().submit(() -> null).get();
        ShadowLooper.idleMainLooper();
        Realm realm = RealmHelper.openRealm();
        List<BlockHistory> rows = new ArrayList<>(realm.where(BlockHistory.class).findAll());
        realm.close();
        return rows;
    }

    @Test
    public void blockListedNumberIsDroppedNotifiedAndWrittenToHistory() throws Exception {
        store(-1, "Loan Spam", NUMBER);

        // A ringing block-listed number must be ended exactly once, then its notification service
        // is run.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
        assertEquals(1, DroppingTelecom.dropped);
        runStarted(BlockCallNotifyService.class, "com.pelmetro.callfilter.start_block_notify");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // The notification text must carry the name stored with the number.
        assertTrue(shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentText().toString().contains("Loan Spam"));

        // The idle state after the dropped call starts CallEventService's idle handling, which
        // must write exactly one history row for the number.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, NUMBER);
        runStarted(CallEventService.class, "com.pelmetro.callfilter.handle_idle_event");
        List<BlockHistory> rows = history();
        assertEquals(1, rows.size());
        assertEquals(NUMBER, rows.get(0).number);
        assertEquals(1, rows.get(0).type); // a blocked call of the block list
    }

    @Test
    public void whiteListedNumberRingsThroughWithTheCallerIdOverlay() throws Exception {
        // Category -2 must never be dropped. Instead CallDialogService is run and must add exactly
        // one overlay view whose first line shows the stored name.
        store(-2, "Dr Chan", NUMBER);

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
        assertEquals(0, DroppingTelecom.dropped);
        runStarted(CallDialogService.class, null);
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        assertEquals(1, wm.getViews().size());
        TextView firstLine = wm.getViews().get(0).findViewById(R.id.tv_firstline);
        assertEquals("Dr Chan", firstLine.getText().toString());
    }

    @Test
    public void outgoingCallToAListedNumberShowsTheCallerIdOverlay() throws Exception {
        store(-2, "Dr Chan", NUMBER);
        shadowOf(app).grantPermissions(Manifest.permission.PROCESS_OUTGOING_CALLS);
        AppUtil.getPrefs().edit().putInt("enable_call_end_extension", 1).commit(); // the A/B group that follows outgoing calls

        // The outgoing-call broadcast carries the dialled number in EXTRA_PHONE_NUMBER, and the
        // looper is idled so the receiver runs.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, NUMBER));
        ShadowLooper.idleMainLooper();

        runStarted(CallDialogService.class, null);
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        TextView firstLine = wm.getViews().get(0).findViewById(R.id.tv_firstline);
        assertEquals("Dr Chan", firstLine.getText().toString());
    }

    @Test
    public void privateNumberIsBlockedOnlyInsideTheScheduledWindow() {
        // Milliseconds since local midnight, used to place the private-call window around the
        // current time.
        long sinceMidnight = System.currentTimeMillis() - ClockUtils.getTodayStartMillis();
        AppSettings.getInstance().putInt2("blockprivate", 2);
        AppSettings.getInstance().putLong2("blockPrivatePeriod", 2 * 60 * 1000L);
        // Window from 1 min ago lasting 2 min, so it covers now. The empty number rings and must
        // be dropped, making the count 1; IDLE ends that call so the next RINGING is a new one.
        AppSettings.getInstance().putLong2("blockPrivateStart", sinceMidnight - 60 * 1000L);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "");
        assertEquals(1, DroppingTelecom.dropped);

        // Window now starts 1 h from now and lasts 2 min, so neither today's nor yesterday's
        // window covers now and the count stays 1.
        AppSettings.getInstance().putLong2("blockPrivateStart", sinceMidnight + 60 * 60 * 1000L);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "");
        assertEquals(1, DroppingTelecom.dropped);

        // a window that passes midnight: the one that started yesterday runs on until an hour from now
        AppSettings.getInstance().putLong2("blockPrivateStart", sinceMidnight + 2 * 60 * 60 * 1000L);
        // Today's window starts in 2 h. Yesterday's started 24 h earlier, 22 h ago, and lasting 23
        // h it ends 1 h from now, so the call is dropped and the count becomes 2.
        AppSettings.getInstance().putLong2("blockPrivatePeriod", 23 * 60 * 60 * 1000L);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "");
        assertEquals(2, DroppingTelecom.dropped);
    }

    @Test
    public void missedCallInQuietModeGetsOneAutoSmsReplyThatIsCounted() throws Exception {
        store(-2, "Dr Chan", NUMBER);
        // Notification-policy access is granted in the shadow before quiet mode is switched on.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        QuietModeManager.getInstance().setQuietMode(true);
        AppSettings.getInstance().putBoolean2("autoSmsResponse", true);
        AppSettings.getInstance().putString2("autoSmsMessage", "In a meeting, will call back");

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, NUMBER);
        // The idle event of the missed call is run by CallEventService, which must send one reply
        // with the stored message to the caller.
        runStarted(CallEventService.class, "com.pelmetro.callfilter.handle_idle_event");

        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        assertEquals(NUMBER, sent.getDestinationAddress());
        assertEquals("In a meeting, will call back", sent.getText());
        // Firing the sent PendingIntent with RESULT_OK, as the radio does when a message goes out,
        // is what the counter waits for before it becomes 1.
        sent.getSentIntent().send(app, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(1, AppSettings.getInstance().getInt("autoSmsSentCnt"));

        phoneState(TelephonyManager.EXTRA_STATE_IDLE, NUMBER); // the same state broadcast again
        // Every recorded start is drained; none may be CallEventService, so the repeated IDLE does
        // not lead to a second reply.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            assertNotEquals(CallEventService.class.getName(), started.getComponent().getClassName());
        }
    }
}
