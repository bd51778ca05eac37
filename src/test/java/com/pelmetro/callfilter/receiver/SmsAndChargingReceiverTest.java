/*
 * Delivers SMS broadcasts built from raw PDUs to SmsReceiver. A low-priority receiver and the
 * Realm block history show whether each message was aborted and logged or passed on. It also sends
 * sent-status broadcasts to SmsSentReceiver, and charger broadcasts to the receiver MainService
 * registers, following the started service intents to ChargingLockScreenService and
 * BatteryStatusService. setUp resets the cached settings and Realm configuration, turns off
 * SmsReceiver's dynamic registration and registers the pass-through receiver. Realm writes run on
 * RealmHelper's executor, so tests wait on it before reading history.
 */
package com.pelmetro.callfilter.receiver;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.provider.Telephony;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelmetro.callfilter.lockscreen.service.ChargingLockScreenService;
import com.pelmetro.callfilter.service.BatteryStatusService;
import com.pelmetro.callfilter.service.MainService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.data.BlockHistory;
import app.data.RealmHelper;
import app.list.AppSettings;
import io.realm.Realm;
import io.realm.RealmResults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Incoming SMS through SmsReceiver as the manifest declares it, the sent status of an auto reply
 * (SmsSentReceiver), and the charger broadcasts of ChargingStatusReceiver (registered by MainService).
 */
@RunWith(RobolectricTestRunner.class)
public class SmsAndChargingReceiverTest {
    private Application app;
    /** Intents that reach a receiver registered below SmsReceiver's priority. */
    private final List<Intent> passed = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppSettings.instance = null;
        // Clearing the configuration makes RealmHelper build it again for this test.
        RealmHelper.configuration = null;
        // With dynamic registration off, the SMS is handled by the manifest-declared SmsReceiver
        // alone.
        SmsReceiver.dynamicRegisterEnabled = false;
        System.setProperty("callfilter.ojni.dbKey", "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef");
        IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // Priority -1000 places this receiver after SmsReceiver in the ordered broadcast, so it
        // sees the message only when SmsReceiver did not abort it.
        filter.setPriority(-1000);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                passed.add(intent);
            }
        }, filter);
    }

    /** An SMS-DELIVER PDU from an even-length national number (GSM 7-bit text "A"). */
    private static byte[] deliverPdu(String digits) {
        // For 10 digits the array is 4 + 5 + 11 = 20 bytes. The 4 cover SMSC length, first octet,
        // address length and address type. The 11 cover PID, DCS, 7 timestamp bytes, user data
        // length and one data byte.
        byte[] pdu = new byte[4 + digits.length() / 2 + 11];
        int i = 0;
        pdu[i++] = 0; // no SMSC
        pdu[i++] = 0x04; // SMS-DELIVER
        // The address length field counts digits, not bytes.
        pdu[i++] = (byte) digits.length();
        pdu[i++] = (byte) 0x81;
        // Digits are packed two per byte with the second digit in the high nibble, so "09" gives
        // (9 << 4) | 0 = 0x90; the digit count must be even for charAt(d + 1) to stay inside the
        // string.
        for (int d = 0; d < digits.length(); d += 2) {
            pdu[i++] = (byte) ((digits.charAt(d + 1) - '0') << 4 | (digits.charAt(d) - '0'));
        }
        // PID and DCS stay zero from allocation, and DCS 0 selects the GSM 7-bit default alphabet.
        i += 2; // PID, DCS
        byte[] scts = {0x62, 0x21, 0x31, 0x21, 0x43, 0x00, 0x00};
        System.arraycopy(scts, 0, pdu, i, 7);
        // A user data length of 1, followed by a single septet.
        pdu[i + 7] = 1;
        pdu[i + 8] = 0x41;
        return pdu;
    }

    private void receiveSms(String number) throws Exception {
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // "pdus" and "format" are the extras of the platform's SMS received broadcast that
        // Telephony.Sms.Intents.getMessagesFromIntent reads.
        sms.putExtra("pdus", new Object[]{deliverPdu(number)});
        sms.putExtra("format", "3gpp");
        // Sent ordered, so SmsReceiver can abort it before the low-priority receiver runs.
        app.sendOrderedBroadcast(sms, null);
        ShadowLooper.idleMainLooper();
        // Waiting on an empty task submitted after the broadcast lets the history write queued by
        // the receiver finish before the test reads it.
        RealmHelper.getExecutor().submit(() -> { }).get();
    }

    private static RealmResults<BlockHistory> history() {
        // The realm is left open, because the returned results are only usable while it is.
        Realm realm = RealmHelper.openRealm();
        return realm.where(BlockHistory.class).findAll();
    }

    @Test
    public void smsFromBlockListedNumberIsAbortedAndLoggedAsBlockListSms() throws Exception {
        // The block-list insert is asynchronous, so the executor is awaited before the SMS
        // arrives.
        RealmHelper.asyncInsertOrUpdateCustomNumber(-1, "Pest", "0912345678", null);
        RealmHelper.getExecutor().submit(() -> { }).get();

        receiveSms("0912345678");

        // An empty list shows SmsReceiver aborted the broadcast.
        assertTrue(passed.isEmpty());
        RealmResults<BlockHistory> logged = history();
        assertEquals(1, logged.size());
        assertEquals(3, logged.get(0).realmGet$type());
        assertEquals("0912345678", logged.get(0).realmGet$number());
    }

    @Test
    public void smsFromUnknownNumberPasses() throws Exception {
        receiveSms("0987654321");

        // The message was not aborted, so the low-priority receiver got it and nothing was logged.
        assertEquals(1, passed.size());
        assertEquals(0, history().size());
    }

    @Test
    public void sentSmsWithSuccessCodeCountsOnce() {
        List<Intent> notified = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notified.add(intent);
            }
        }, new IntentFilter("com.pelmetro.callfilter.sms_sent"));
        // An explicit component makes the broadcast reach the manifest receiver SmsSentReceiver.
        Intent status = new Intent("com.pelmetro.callfilter.SMS_SENDING_STATUS").setClass(app, SmsSentReceiver.class);

        // The initial result code of an ordered broadcast is what getResultCode returns in the
        // receiver, and RESULT_OK is the success case.
        app.sendOrderedBroadcast(status, null, null, null, Activity.RESULT_OK, null, null);
        ShadowLooper.idleMainLooper();
        // A failure code must leave both the counter and the local notification untouched, so both
        // stay at one.
        app.sendOrderedBroadcast(status, null, null, null, 1 /* RESULT_ERROR_GENERIC_FAILURE */, null, null);
        ShadowLooper.idleMainLooper();

        assertEquals(1, AppSettings.getInstance().getInt("autoSmsSentCnt"));
        assertEquals(1, notified.size());
    }

    @Test
    public void chargerPluggedShowsTheLockScreenNotificationAndUnpluggedStopsItsService() {
        // Turns the charging screen on; the sticky battery intent below reports a charger plugged
        // in, with EXTRA_PLUGGED 1 being BatteryManager.BATTERY_PLUGGED_AC.
        AppSettings.getInstance().putInt2("showChargingScreen", 1);
        // A sticky broadcast stays stored, so later code can read the current battery state by
        // registering for ACTION_BATTERY_CHANGED.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 1));
        Robolectric.buildService(MainService.class).create(); // the block service registers the charger receiver
        // Services started during MainService's create are dropped, so the next started service is
        // the one the charger broadcast causes.
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ShadowLooper.idleMainLooper();
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(ChargingLockScreenService.class.getName(), check.getComponent().getClassName());
        // The service is created with the intent the receiver sent and started with start id 1.
        ServiceController<ChargingLockScreenService> lock = Robolectric.buildService(ChargingLockScreenService.class, check).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(ChargingLockScreenService.NOTIFICATION_ID));
        // ChargingLockScreenService in turn starts BatteryStatusService with charging enabled.
        Intent battery = shadowOf(app).getNextStartedService();
        assertEquals(BatteryStatusService.class.getName(), battery.getComponent().getClassName());
        assertTrue(battery.getBooleanExtra("extra_enable_charging", false));
        assertFalse(shadowOf(lock.get()).isStoppedBySelf());

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        ShadowLooper.idleMainLooper();
        // Unplugging sends a stop action to the lock screen service rather than stopping it
        // directly; delivering it with start id 2 lets the service stop itself.
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("com.pelmetro.callfilter.stop_func_service", stop.getAction());
        lock.withIntent(stop).startCommand(0, 2);

        assertTrue(shadowOf(lock.get()).isStoppedBySelf());
        assertNull(shadowOf(nm).getNotification(ChargingLockScreenService.NOTIFICATION_ID));
        // The next started service is BatteryStatusService again, now with charging off; the
        // default of true makes a missing extra fail.
        assertFalse(shadowOf(app).getNextStartedService().getBooleanExtra("extra_enable_charging", true));
    }
}
