/*
 * Tests the spam-database update end to end against a local DB server. The server is configured
 * through system properties that OJni reads. Update-screen or dashboard clicks queue
 * update_database intents, and runUpdateService feeds them to one UpdateService and waits until it
 * stops itself. The tests then check the Realm rows, the stored version and count settings, number
 * lookups, and the latest toast. The cases cover a full load, the hotlist, the offline DB outside
 * HK, a download skipped because the version is unchanged, and a server error that keeps the old
 * data.
 */
package com.pelmetro.callfilter.ui.dashboard.dbupdate;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.pelmetro.callfilter.MainActivity;
import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.service.UpdateService;
import com.pelmetro.callfilter.util.CallInfo;
import com.pelmetro.callfilter.util.OJni;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import app.compat.AppUtils;
import app.compat.CallUtils;
import app.data.RealTimeSpamNumber;
import app.data.RealmHelper;
import app.data.SpamNumber;
import app.list.AppSettings;
import app.prefs.PrefStore;
import io.realm.Realm;
import standin.DbServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The spam-database update from the update screen (type 23) through service.UpdateService and its
 * scheduler, against the DB server stand-in, in the Hong Kong region (the offline DB elsewhere).
 */
@RunWith(RobolectricTestRunner.class)
public class DbUpdateTest {
    private Application app;
    private DbServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // singletons and cached paths outlive a Robolectric test: rebuilt for this one
        AppSettings.instance = null;
        // PrefStore's singleton is private, so reflection is used to null it and force a fresh
        // store.
        Field prefStore = PrefStore.class.getDeclaredField("instance");
        prefStore.setAccessible(true);
        prefStore.set(null, null);
        // Clearing the configuration lets RealmHelper rebuild it for this test's files.
        RealmHelper.configuration = null;
        // These cached URLs are rebuilt from the properties set below on their next use.
        OJni.jkDbInfoDbPath = OJni.jkDbInfoHlPath = OJni.jkDbDbPath = OJni.jkDbHlPath = null;
        server = new DbServer();
        server.start();
        System.setProperty("callfilter.ojni.dbKey", "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef");
        // The download key and the info and download base URLs; the trailing slash keeps appended
        // paths such as /info/db and /dl/ under them.
        System.setProperty("callfilter.ojni.genKey", "download-key");
        System.setProperty("callfilter.ojni.jkDbInfoPath", server.url("info/"));
        System.setProperty("callfilter.ojni.jkDbPath", server.url("dl/"));
        // The HK region selects the spam-DB and hotlist update; a test that needs the offline DB
        // switches the SIM country again.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("hk");
        AppUtils.createPassIntroFlag(app);
    }

    @After
    public void tearDown() {
        server.stop();
        // Only the properties specific to this class are cleared; dbKey stays set, and each setUp
        // sets it again anyway.
        System.clearProperty("callfilter.ojni.genKey");
        System.clearProperty("callfilter.ojni.jkDbInfoPath");
        System.clearProperty("callfilter.ojni.jkDbPath");
    }

    /** Opens the update screen as the dashboard's card does. */
    private void openUpdateScreen() {
        Intent intent = new Intent(app, SingleFragmentActivity.class).putExtra("extra_fragment_type", 23)
                .putExtra("extra_enable_admob", false).putExtra("extra_show_actionbar", false);
        Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup();
    }

    /** Hands the update requests that were sent to one UpdateService and waits until it stops itself. */
    private void runUpdateService() throws Exception {
        // A single service instance receives each queued update_database intent in turn, with
        // start ids 1, 2 and so on. Other started intents are discarded. The assertion fails when
        // nothing queued an update.
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class).create();
        Intent started;
        int id = 0;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if ("callfilter.action.update_database".equals(started.getAction())) {
                service.withIntent(started).startCommand(0, ++id);
            }
        }
        assertTrue(id > 0);
        // Waits up to 20 s for stopSelf, sleeping 20 ms and advancing the looper 100 ms each
        // round.
        long end = System.currentTimeMillis() + 20000;
        while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // A further 2 s of looper time lets the toasts and screen refreshes that were posted after
        // the stop run before the service is destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        service.destroy();
    }

    /**
     * Row count of any Realm model, read in a fresh instance.
     */
    private static long count(Class<? extends io.realm.RealmModel> model) {
        Realm realm = RealmHelper.openRealm();
        long n = realm.where(model).count();
        realm.close();
        return n;
    }

    @Test
    public void manualUpdateFromTheDashboardLoadsTheServedSpamDb() throws Exception {
        // Version 202501020304 is checked later as welmeRaVersion; the two rows give the "2 spam
        // numbers" text.
        server.setSpamDb(202501020304L, 1, Collections.singletonMap(3, "Loans"), Arrays.asList(
                new String[]{"21234567", "Acme Loans", "3", "1"}, new String[]{"31234567", "Quick Cash", "3", "2"}));
        // The dashboard is built before the update, so the final checks also show that its views
        // refresh afterwards.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.btn_update_db).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(23, opened.getIntExtra("extra_fragment_type", -1));
        // The update screen is built from the very intent the dashboard started, so it carries the
        // dashboard's extras.
        Robolectric.buildActivity(SingleFragmentActivity.class, opened).setup();
        runUpdateService();

        // The formatted number with the +852 prefix must resolve to the stored local number
        // 21234567.
        CallInfo info = CallUtils.INSTANCE.lookupCallInfo(app, "+852 2123 4567");
        assertEquals(CallInfo.BlockReason.SPAM_DB, info.type);
        assertEquals("Acme Loans", info.name);
        assertEquals(202501020304L, AppSettings.getInstance().getLong("welmeRaVersion"));
        assertEquals("2 spam numbers", ((TextView) main.findViewById(R.id.tv_spam_db_count_desc)).getText().toString());
        // Shows the update time as just now.
        assertEquals("0 minute ago", ((TextView) main.findViewById(R.id.tv_last_update_time)).getText().toString());
        assertEquals(app.getString(R.string.toast_db_update_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hotlistUpdateStoresItsNumbers() throws Exception {
        // Version 1700000000 and the figures 120 and 7 are asserted below as hlDbVersion,
        // hlDbCount and hlReportCount. Two numbers are served, yet hlDbCount is 120, so that count
        // comes from the server's figure and not from the rows stored.
        server.setHotlist(1700000000L, 1, 120, 7, Arrays.asList(
                new String[]{"Fake Bank", "51234567"}, new String[]{"Parcel Scam", "61234567"}));
        openUpdateScreen();
        runUpdateService();

        assertEquals(2, count(RealTimeSpamNumber.class));
        assertEquals(1700000000L, AppSettings.getInstance().getLong("hlDbVersion"));
        assertEquals(120, AppSettings.getInstance().getInt("hlDbCount"));
        assertEquals(7, AppSettings.getInstance().getInt("hlReportCount"));
    }

    @Test
    public void offlineDbUpdateOutsideHongKongLoadsItsNumbers() throws Exception {
        // the offline DB's info URL is the code's own (https://api.example/offlinedb/<id>)
        server.stop();
        // The offline DB's info URL uses its own host, so a new HTTPS server answering for that
        // host replaces the plain one; the cast narrows startHttps's return type.
        server = (DbServer) new DbServer().startHttps("api.example");
        server.setOfflineDb("JP", 1735787040L, app.getFilesDir(), Collections.singletonList(
                new String[]{"0312345678", "Tokyo Fraud", "FRAUD", "1"}));
        // Overrides the HK country set in setUp so the offline-DB path is taken.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("jp");
        openUpdateScreen();
        runUpdateService();

        // The dashed Japanese number must match the stored 0312345678.
        CallInfo info = CallUtils.INSTANCE.lookupCallInfo(app, "03-1234-5678");
        assertEquals(CallInfo.BlockReason.SPAM_DB, info.type);
        assertEquals("Tokyo Fraud", info.name);
        // One served row gives a count of 1.
        assertEquals(1, AppSettings.getInstance().getInt("welmeRaCount"));
    }

    @Test
    public void updateWithTheSameVersionDownloadsNothing() throws Exception {
        // The stored version equals the served one, which should stop the update after the info
        // request.
        AppSettings.getInstance().putLong2("welmeRaVersion", 202501020304L);
        server.setSpamDb(202501020304L, 2, Collections.singletonMap(3, "Loans"),
                Collections.singletonList(new String[]{"21234567", "Acme Loans", "3", "1"}));
        openUpdateScreen();
        runUpdateService();

        // One info request and no download request.
        assertEquals(1, server.requestsTo("/info/db").size());
        assertEquals(0, server.requestsTo("/dl/").size());
        // The served row was not stored, so the table stays empty.
        assertEquals(0, count(SpamNumber.class));
        assertEquals(app.getString(R.string.toast_db_up_to_date), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverErrorLeavesTheOldDbAndShowsTheFailure() throws Exception {
        // Seeds an old entry and its version and count, so the test can show that a failed update
        // keeps all three.
        Realm realm = RealmHelper.openRealm();
        final JSONArray old = new JSONArray().put(new JSONObject().put("id", 0).put("number", "21234567")
                .put("e164", "+85221234567").put("name", "Old Entry").put("mainCategory", 3).put("level", 1));
        realm.executeTransaction(r -> r.createOrUpdateAllFromJson(SpamNumber.class, old));
        realm.close();
        AppSettings.getInstance().putLong2("welmeRaVersion", 202401010000L);
        AppSettings.getInstance().putInt2("welmeRaCount", 1);
        // The server answers 500 to every request.
        server.failWith = 500;
        openUpdateScreen();
        runUpdateService();

        assertEquals(1, count(SpamNumber.class));
        assertEquals(202401010000L, AppSettings.getInstance().getLong("welmeRaVersion"));
        assertEquals(1, AppSettings.getInstance().getInt("welmeRaCount"));
        // The lookup still finds the seeded name after the failure.
        assertEquals("Old Entry", CallUtils.INSTANCE.lookupCallInfo(app, "21234567").name);
        assertEquals(app.getString(R.string.toast_db_update_failed), ShadowToast.getTextOfLatestToast());
    }
}
