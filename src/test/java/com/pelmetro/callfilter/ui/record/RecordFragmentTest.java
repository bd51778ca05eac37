/*
 * Robolectric tests of MainActivity's records tab, which must show device calls merged with the
 * block history. An in-memory ContentProvider is registered under the CallLog authority as the
 * device call log, and Realm holds NativeLogs, BlockHistory and CustomNumber rows. setUp grants
 * the call and contact permissions and removes the active network. It also registers a fresh
 * provider and clears the three Realm tables and the CallLogMerger instance, since both outlive a
 * test. Loading runs off the main thread, so waitFor moves the looper and sleeps until a condition
 * holds. Rows are picked out by their first_line_text, and their actions go through the row's
 * option dialog and a confirm button.
 */
package com.pelmetro.callfilter.ui.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelmetro.callfilter.MainActivity;
import com.pelmetro.callfilter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.ads.AdConfig;
import app.ads.AdUnit;
import app.compat.AppUtils;
import app.data.BlockHistory;
import app.data.CustomNumber;
import app.data.NativeLogs;
import app.data.RealmHelper;
import app.list.AppSettings;
import callfilter.calllog.CallLogMerger;
import io.realm.Realm;

/**
 * The records tab: the call log merged from the device's CallLog with the block history,
 * its block action, and the block history written by the call job.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CallLogProvider callLog;

    /** The device's call log: rows kept in memory, in the order (date) they were put in. */
    public static class CallLogProvider extends ContentProvider {
        /**
         * Columns served when a query gives no projection.
         */
        private static final String[] COLUMNS = {Calls._ID, Calls.NUMBER, Calls.DATE, Calls.TYPE, Calls.CACHED_NAME, Calls.DURATION, Calls.NEW};
        private final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        /**
         * Selection, arguments and sort order are ignored: every row is returned in insertion
         * order, limited to the columns asked for, and a column a row lacks is filled with null.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection == null ? COLUMNS : projection);
            for (ContentValues row : rows) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : cursor.getColumnNames()) builder.add(row.get(column));
            }
            return cursor;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // _ID is the 1-based position, so the first row gets 1 and the returned Uri ends in
            // that same id. The ContentValues passed in are kept and changed in place.
            values.put(Calls._ID, rows.size() + 1);
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        /**
         * Delete and update change nothing and report 0 rows.
         */
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }

    @Before
    public void setUp() throws Exception {
        AppSettings.instance = null;
        AppUtils.introState = 0;
        System.setProperty("callfilter.ojni.dbKey", "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef");
        AppUtils.createPassIntroFlag(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_CONTACTS);
        // offline: number info is not looked up on a server
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Robolectric creates the provider, calls onCreate and routes resolver calls for
        // CallLog.AUTHORITY to it, so putCall's inserts land in this provider.
        callLog = Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        // the in-memory Realm and the merger outlive a test
        CallLogMerger.instance = null;
        Realm realm = RealmHelper.openRealm();
        realm.executeTransaction(r -> {
            r.delete(NativeLogs.class);
            r.delete(BlockHistory.class);
            r.delete(CustomNumber.class);
        });
        realm.close();
    }

    /**
     * Every row has an empty cached name, a 10 s duration and is not new, so only number, type and
     * date differ between calls.
     */
    private void putCall(String number, int type, long date) {
        ContentValues values = new ContentValues();
        values.put(Calls.NUMBER, number);
        values.put(Calls.DATE, date);
        values.put(Calls.TYPE, type);
        values.put(Calls.CACHED_NAME, "");
        values.put(Calls.DURATION, 10);
        values.put(Calls.NEW, 0);
        app.getContentResolver().insert(Calls.CONTENT_URI, values);
    }

    /** Runs the main looper (and lets the Realm executor and loader threads work) until done. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 100 turns, each moving the looper clock 100 ms and sleeping 20 ms, about 2 s of
        // real time. The final assert fails the test if the condition never held.
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /**
     * Returns once an empty task has run on the Realm executor, so an async insert submitted
     * before it is done.
     */
    private static void drainRealmExecutor() throws Exception {
        RealmHelper.getExecutor().submit(() -> { }).get();
    }

    /**
     * Opens MainActivity, switches the bottom navigation to records, then moves the ViewPager2 to
     * the page without animation. The page view comes from the pager's inner RecyclerView, which
     * must already have laid out that position, or findViewByPosition returns null.
     */
    private RecyclerView openRecordsPage(int page) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_record);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager2 pager = main.findViewById(R.id.view_pager);
        pager.setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        View pageView = ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(page);
        return pageView.findViewById(R.id.recycker_view_container);
    }

    /**
     * Only laid-out children with a first_line_text are read, so children without one, such as an
     * empty view, are left out.
     */
    private static List<String> firstLines(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView line = list.getChildAt(i).findViewById(R.id.first_line_text);
            if (line != null) texts.add(line.getText().toString());
        }
        return texts;
    }

    /**
     * A null firstLine matches the first child that has a first line at all; null is returned when
     * no child matches.
     */
    private static View rowOf(RecyclerView list, String firstLine) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView line = list.getChildAt(i).findViewById(R.id.first_line_text);
            if (line != null && (firstLine == null || firstLine.equals(line.getText().toString()))) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * findFirst is not checked: a number with no NativeLogs row throws, failing the test.
     */
    private static int blockTypeOf(String number) {
        Realm realm = RealmHelper.openRealm();
        try {
            return realm.where(NativeLogs.class).equalTo("number", number).findFirst().realmGet$block_type();
        } finally {
            realm.close();
        }
    }

    /** Picks an action of the latest option dialog, then confirms it. */
    private static void chooseAndConfirm(int action) {
        Dialog options = ShadowDialog.getLatestDialog();
        ListView actions = options.findViewById(R.id.action_option_list);
        // The item click passes the action index as both position and id to the list's click
        // listener, with no row view.
        actions.performItemClick(null, action, action);
        shadowOf(Looper.getMainLooper()).idle();
        // The test uses btn_second of the dialog that follows as its confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_second).performClick();
    }

    @Test
    public void callsOfTheDeviceLogAppearMergedWithTheirBlockType() throws Exception {
        // One number gets a BlockHistory row at the same time as its call, and the other gets
        // none. After the merge, NativeLogs must hold block type 1 for the first and -1 for the
        // second, and the newer call, from 30 s ago, must be listed first.
        long now = System.currentTimeMillis();
        RealmHelper.asyncInsertBlockedHistory("0287654321", "", 1, now - 60_000, null);
        drainRealmExecutor();
        putCall("0287654321", Calls.INCOMING_TYPE, now - 60_000);
        putCall("0212345678", Calls.MISSED_TYPE, now - 30_000);

        RecyclerView list = openRecordsPage(1);
        waitFor(() -> firstLines(list).size() == 2);

        assertEquals(1, blockTypeOf("0287654321"));
        assertEquals(-1, blockTypeOf("0212345678"));
        assertTrue(firstLines(list).toString(), firstLines(list).get(0).contains("12345678"));
    }

    /**
     * Action 2 of the only call's menu, once confirmed, must store a CustomNumber in block-list
     * category -1.
     */
    @Test
    public void blockingACallFromItsMenuAddsItToTheBlockList() throws Exception {
        putCall("0212345678", Calls.INCOMING_TYPE, System.currentTimeMillis() - 30_000);
        RecyclerView list = openRecordsPage(1);
        waitFor(() -> firstLines(list).size() == 1);

        rowOf(list, null).performClick();
        chooseAndConfirm(2);
        waitFor(() -> {
            Realm realm = RealmHelper.openRealm();
            try {
                CustomNumber blocked = realm.where(CustomNumber.class).findFirst();
                return blocked != null && blocked.realmGet$mainCategory() == -1;
            } finally {
                realm.close();
            }
        });
    }

    @Test
    public void blockHistoryOfTheCallJobShowsInTheFirstTabAndDeletingRemovesIt() throws Exception {
        // A history row with type 0 must show the spam-database reason. Action 1, once confirmed,
        // removes it, and the empty view must then be shown.
        RealmHelper.asyncInsertBlockedHistory("0911222333", "Spam caller", 0, System.currentTimeMillis(), null);
        drainRealmExecutor();
        RecyclerView list = openRecordsPage(0);
        waitFor(() -> rowOf(list, "Spam caller") != null);
        TextView reason = rowOf(list, "Spam caller").findViewById(R.id.tv_block_reason);
        assertEquals(app.getString(R.string.block_history_reason_spam_db), reason.getText().toString());

        rowOf(list, "Spam caller").performClick();
        chooseAndConfirm(1);
        waitFor(() -> rowOf(list, "Spam caller") == null);
        assertNotNull(list.findViewById(R.id.empty_view));
    }

    @Test
    public void theBlockHistoryBannerAsksForTheListAdUnit() {
        // The banner in rl_ad_container must ask for the list ad unit that AdConfig gives for
        // AdUnit.ListAd.
        FrameLayout container = openRecordsPage(0).findViewById(R.id.rl_ad_container);
        assertEquals(AdConfig.INSTANCE.getAdUnitId(AdUnit.ListAd.INSTANCE), ((AdView) container.getChildAt(0)).getAdUnitId());
    }
}
