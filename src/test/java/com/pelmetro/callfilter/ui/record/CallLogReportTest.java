/*
 * Opens the call-log page of the records tab over a seeded Realm and a local API server. In the
 * first test it reports the single logged number as spam through the row's menu and dialogs. It
 * then runs the report_call service that the UI queued, and checks the stored UserTag and the
 * query the server received. In the second test the server knows the number, so the row's lookup
 * shows the server's name and makes the community tag visible. The UI and the services work
 * asynchronously, so every check follows a polling wait that advances the main looper.
 */
package com.pelmetro.callfilter.ui.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.evberia.whoscallsdk.Utils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelmetro.callfilter.MainActivity;
import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.service.call.CallEventService;
import com.pelmetro.callfilter.util.OJni;
import com.pelmetro.callfilter.widget.CallLogLoader;
import com.pelmetro.callfilter.widget.NumberInfoHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.compat.AppUtils;
import app.data.MainCategory;
import app.data.NativeLogs;
import app.data.RealmHelper;
import app.data.UserTag;
import app.list.AppSettings;
import callfilter.calllog.CallLogMerger;
import io.realm.Realm;
import standin.ApiServer;

/**
 * The call-log tab's report and number lookup against the API server stand-in: a spam
 * report stores the user tag and reaches the server; a looked-up number shows its server tag.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogReportTest {
    /**
     * The same number in local form and in E.164 form; the UserTag and the search request are
     * keyed by the E.164 form.
     */
    private static final String NUMBER = "0912345678";
    private static final String E164 = "+886912345678";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ApiServer server = new ApiServer();

    @Before
    public void setUp() throws Exception {
        AppSettings.instance = null;
        // Resets intro state and cached singletons, and replaces the lookup helper with a fresh
        // instance so no earlier result is reused.
        AppUtils.introState = 0;
        CallLogMerger.instance = null;
        NumberInfoHelper.NumberInfoHelperHolder.sInstance = new NumberInfoHelper();
        System.setProperty("callfilter.ojni.dbKey", "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef");
        AppUtils.createPassIntroFlag(app);
        server.start();
        // the SDK's lookup server and the HK report URL (this device's region is HK) are settings
        Utils.putEncryptedPref(app, "debug_server", server.url(""));
        // OJni caches this path, so it is cleared after the property is set and rebuilt on its
        // next read.
        System.setProperty("callfilter.ojni.jkReportCallPath", server.url("report_call?"));
        OJni.jkReportCallPath = null;
        // the call log as the merger left it, and the report categories a database update brings
        RealmHelper.openRealm().close();
        Realm.deleteRealm(RealmHelper.configuration);
        Realm realm = RealmHelper.openRealm();
        realm.executeTransaction(r -> {
            // Category id 1 is the one picked later in the report dialog's list.
            r.createObject(MainCategory.class, 1).realmSet$name("Fraud");
            NativeLogs log = r.createObject(NativeLogs.class, 1);
            log.realmSet$log_id(1);
            log.realmSet$number(NUMBER);
            log.realmSet$e164(E164);
            // One unblocked call log entry, 60000 ms old, which gives the page exactly one row.
            log.realmSet$ts(System.currentTimeMillis() - 60000);
            log.realmSet$native_type(1);
            log.realmSet$block_type(-1);
        });
        realm.close();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running the tasks that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms of sleep plus 50 ms of looper time; it returns without failing
        // if the condition never holds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(50);
        }
    }

    /** The records tab's call-log page. */
    private static MainActivity openCallLog() {
        // Selects the records tab, gives it 100 ms of looper time to set up its pager, then jumps
        // straight to page 1 without a smooth scroll.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_record);
        idle(100);
        ((ViewPager2) main.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        return main;
    }

    /** The number's row as the call-log page shows it now, or null. */
    private static View row(MainActivity main) {
        // Scans the window's touchable views for one tagged with a call-log record that holds the
        // first-line text; with one seeded entry, the first match is that entry's row.
        for (View v : main.getWindow().getDecorView().getTouchables()) {
            if (v.getTag() instanceof CallLogLoader.CallLogRecord && v.findViewById(R.id.first_line_text) != null) {
                return v;
            }
        }
        return null;
    }

    private static String rowText(MainActivity main, int id) {
        View row = row(main);
        // Returns null while the row is not shown, so a waitFor condition stays false instead of
        // throwing.
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    private static <T extends View> T latestDialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * Reads the user tag stored for the E.164 number, or null when none exists, and closes the
     * Realm in finally.
     */
    private static String userTag() {
        Realm realm = RealmHelper.openRealm();
        try {
            UserTag tag = realm.where(UserTag.class).equalTo("e164", E164).findFirst();
            return tag == null ? null : tag.realmGet$tag();
        } finally {
            realm.close();
        }
    }

    @Test
    public void reportingSpamStoresTheUserTagAndTheServerGetsTheReport() throws Exception {
        MainActivity main = openCallLog();
        waitFor(() -> row(main) != null);
        // Tapping the row opens its action menu as a dialog.
        row(main).performClick();
        idle(10);
        // the row's menu of the HK version: save, delete, block, report spam, report not spam, search
        ((ListView) latestDialogView(R.id.action_option_list)).performItemClick(null, 3, 3);
        idle(150);
        ((ListView) latestDialogView(R.id.dialog_listview)).performItemClick(null, 0, 1);
        ((View) latestDialogView(R.id.positive_button)).performClick();
        // no industries are stored, so the name dialog follows
        idle(500);
        ((EditText) latestDialogView(R.id.dialog_edittext_1)).setText("Fake bank");
        ((View) latestDialogView(R.id.report_button_frame)).performClick();

        Intent report;
        do {
            // Robolectric records started services without running them, so the queue is drained
            // until the report_call intent turns up, or until it is empty, which leaves null.
            report = shadowOf(app).getNextStartedService();
        } while (report != null && !"com.pelmetro.callfilter.report_call".equals(report.getAction()));
        assertNotNull(report);
        // The recorded intent is run here by hand, as the system would run it.
        Robolectric.buildService(CallEventService.class, report).create().startCommand(0, 1);
        // Waits for both the stored tag and the server request, because the service does the two
        // separately.
        waitFor(() -> "Fake bank".equals(userTag()) && server.requestsTo("/report_call").size() > 0);

        assertEquals("Fake bank", userTag());
        // The report reaches the server as query parameters: newtelno holds the local number and
        // newCompany the typed name.
        Map<String, String> sent = server.requestsTo("/report_call").get(0).query;
        assertEquals(NUMBER, sent.get("newtelno"));
        assertEquals("Fake bank", sent.get("newCompany"));
    }

    @Test
    public void aLookedUpNumberShowsItsServerTagAndName() throws Exception {
        // The server answers lookups for the E.164 number with this name and the SPAM tag.
        server.addNumber(E164, "Loan Co", "SPAM", 12, null);
        MainActivity main = openCallLog();
        // The lookup runs asynchronously, so the test polls until the row shows the returned name.
        waitFor(() -> "Loan Co".equals(rowText(main, R.id.first_line_text)));

        // The search request carries the E.164 form, not the local number.
        assertEquals(E164, server.requestsTo("/search").get(0).query.get("number"));
        assertEquals("Loan Co", rowText(main, R.id.first_line_text));
        // The community tag view appears once the server's tag arrives.
        assertEquals(View.VISIBLE, row(main).findViewById(R.id.tv_community_tag).getVisibility());
    }
}
