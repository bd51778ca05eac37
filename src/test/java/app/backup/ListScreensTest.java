/*
 * Robolectric tests that drive the settings list screens of SingleFragmentActivity, picked by the
 * extra_fragment_type extra. Each test works through the action bar, option dialogs, list rows and
 * activity results, then checks Realm rows, AppSettings values or the latest toast. freshData runs
 * before each test: it drops the AppSettings singleton, sets both database key properties and
 * deletes the Realm, so every test starts from an empty store. Writes that the screens hand to
 * RealmHelper.executor are awaited by submitting an empty task and blocking on its future; the
 * main looper is idled by hand because Robolectric's looper only runs queued work when told.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.util.CallNumberUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.data.CustomNumber;
import app.data.MainCategory;
import app.data.NativeLogs;
import app.data.RealmHelper;
import app.data.UserTag;
import app.intro.OptionsFragmentBase.CheckableOption;
import app.list.AppSettings;
import io.realm.Realm;

/**
 * The list screens of the settings: block list (type 2), main categories (4), backup/restore (14).
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so no rows or settings from an earlier test reach the next one.
     */
    @Before
    public void freshData() {
        // Dropping the singleton means settings such as filtercatstring are read fresh in each
        // test rather than kept from an earlier one.
        AppSettings.instance = null;
        // The key properties are set before any Realm is opened in the test, since the Realm work
        // below depends on them.
        System.setProperty("callfilter.ojni.dbKey", "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef");
        System.setProperty("callfilter.ojni.backupDbKey", "backup-key-of-this-run");
        // Deleting the Realm files needs the old configuration, so this runs before the field is
        // cleared; on the first test the configuration is null and nothing is deleted.
        if (RealmHelper.configuration != null) Realm.deleteRealm(RealmHelper.configuration);
        RealmHelper.configuration = null;
    }

    /**
     * Robolectric's setup() takes the activity through create, start, resume and visible with the
     * screen type in the intent; the idle afterwards runs whatever the fragment posted while
     * starting.
     */
    private ActivityController<SingleFragmentActivity> open(int type) {
        Intent intent = new Intent(app, SingleFragmentActivity.class).putExtra("extra_fragment_type", type);
        ActivityController<SingleFragmentActivity> controller = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup();
        idle();
        return controller;
    }

    /**
     * Runs every task on the main looper that is due now; tasks posted with a delay stay queued
     * until the clock is moved on.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each object is built from JSON inside its own transaction, so the JSON keys must match the
     * model's field names.
     */
    private static void add(Realm realm, Class<? extends io.realm.RealmModel> type, JSONObject json) {
        realm.executeTransaction(r -> r.createObjectFromJson(type, json));
    }

    /**
     * Opens and closes its own Realm, so the count reflects the committed rows at the time of the
     * call; in these tests -1 is the block-list category.
     */
    private static long count(int mainCategory) {
        Realm realm = RealmHelper.openRealm();
        long n = realm.where(CustomNumber.class).equalTo("mainCategory", mainCategory).count();
        realm.close();
        return n;
    }

    /**
     * Adds a number the way a user does: tap the action bar's custom view, pick row 0 of the
     * option dialog, type into the input dialog and confirm. The insert ends up on
     * RealmHelper.executor, so the helper waits for that executor before returning.
     */
    private static void addThroughScreen(SingleFragmentActivity activity, String number) throws Exception {
        activity.getSupportActionBar().getCustomView().performClick();
        idle();
        // Row 0 leads to the typed-number dialog; row 1 opens the call-log picker used in
        // numberPickedFromTheCallLogIsAddedToTheBlockList.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.action_option_list)).performItemClick(0);
        idle();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.dialog_input_phone_info)).setText(number);
        input.findViewById(R.id.confirm_button).performClick();
        // Blocks until the executor has reached this empty task, which is submitted after the
        // insert, and only then idles the looper for any callback posted back.
        RealmHelper.executor.submit(() -> { }).get();
        idle();
    }

    /**
     * The stored row is looked up by the E.164 form from CallNumberUtils.toE164, not by the digits
     * typed. The second add of the same number must leave the count at 1 and show the
     * duplicate-in-block-list toast.
     */
    @Test
    public void numberAddedOnTheBlockListIsStoredAndASecondAddIsRefused() throws Exception {
        SingleFragmentActivity activity = open(2).get();

        addThroughScreen(activity, "0912345678");
        assertEquals(1, count(-1));
        Realm realm = RealmHelper.openRealm();
        assertNotNull(realm.where(CustomNumber.class).equalTo("e164", CallNumberUtils.toE164("0912345678")).findFirst());
        realm.close();

        addThroughScreen(activity, "0912345678");
        assertEquals(1, count(-1));
        assertEquals(app.getString(R.string.custom_info_duplicate_in_blacklist_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBlockListStillListsItsNumbersWhenTheScreenComesBack() throws Exception {
        ActivityController<SingleFragmentActivity> controller = open(2);
        addThroughScreen(controller.get(), "0912345678");

        // Pausing, stopping, starting and resuming imitates leaving the screen and coming back;
        // the fragment's list must still hold the one number afterwards.
        controller.pause().stop().start().resume();
        idle();

        assertEquals(1, ((app.intro.CustomNumberListFragment) controller.get().currentFragment).listView.getAdapter().getCount());
    }

    /**
     * Seeds a block-list number with an empty name plus a UserTag with tag Spam and reportStatus
     * 1. It then renames the number through row click, option 0, OK, a typed name, confirm and
     * btn_second of the last dialog. The test passes only if a service with the report_call action
     * was started.
     */
    @Test
    public void renamingAReportedNumberWhoseTagHasNoDetailStillSendsTheReport() throws Exception {
        String e164 = CallNumberUtils.toE164("0912345678");
        Realm realm = RealmHelper.openRealm();
        add(realm, CustomNumber.class, new JSONObject().put("number", "0912345678").put("e164", e164).put("name", "").put("mainCategory", -1));
        add(realm, UserTag.class, new JSONObject().put("number", "0912345678").put("e164", e164).put("tag", "Spam").put("reportStatus", 1));
        realm.close();
        ListView list = ((app.intro.CustomNumberListFragment) open(2).get().currentFragment).listView;

        shadowOf(list).performItemClick(0);
        idle();
        Dialog options = ShadowDialog.getLatestDialog();
        shadowOf((ListView) options.findViewById(R.id.dialog_listview)).performItemClick(0);
        options.findViewById(R.id.ok_button).performClick();
        idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.dialog_input_desc_info)).setText("Courier");
        edit.findViewById(R.id.confirm_button).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_second).performClick();
        RealmHelper.executor.submit(() -> { }).get();
        idle();

        // Started services are read in order until one has the report action; any other services
        // started on the way are skipped. If the list runs out, started is null and the assert
        // below fails.
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !"com.pelmetro.callfilter.report_call".equals(started.getAction()));
        assertNotNull(started);
    }

    /**
     * Seeds one NativeLogs row and chooses row 1 of the add menu, which starts the picker for a
     * result. The chosen call must come back as a block-list CustomNumber.
     */
    @Test
    public void numberPickedFromTheCallLogIsAddedToTheBlockList() throws Exception {
        Realm realm = RealmHelper.openRealm();
        add(realm, NativeLogs.class, new JSONObject().put("id", 1).put("log_id", 1).put("number", "0911111111")
                .put("e164", CallNumberUtils.toE164("0911111111")).put("ts", 1000).put("native_type", 1).put("block_type", -1));
        SingleFragmentActivity blockList = open(2).get();
        blockList.getSupportActionBar().getCustomView().performClick();
        idle();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.action_option_list)).performItemClick(1);
        idle();
        // Robolectric records activities started for a result instead of launching them, so the
        // picker is built by hand from that recorded intent.
        ShadowActivity.IntentForResult browse = shadowOf(blockList).getNextStartedActivityForResult();
        SingleFragmentActivity picker = Robolectric.buildActivity(SingleFragmentActivity.class, browse.intent).setup().get();
        RecyclerView calls = picker.findViewById(R.id.recycker_view_container);
        // The call list fills from work off the main thread. Each turn sleeps 50 ms to let that
        // work run and moves the looper clock 100 ms, giving up after 50 turns, about 2.5 s of
        // sleep.
        for (int i = 0; i < 50 && calls.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        calls.getChildAt(0).performClick();
        idle();
        // Confirming the picked call must finish the picker, which is checked before its result is
        // read.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        idle();
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and data to the block list as the system would on return;
        // the executor drain on the next line waits for the write that follows.
        shadowOf(blockList).receiveResult(browse.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        RealmHelper.executor.submit(() -> { }).get();

        assertEquals(-1, realm.where(CustomNumber.class).equalTo("e164", CallNumberUtils.toE164("0911111111")).findFirst().realmGet$mainCategory());
        realm.close();
    }

    /**
     * Seeds categories 1 (fraud) and 2 (sales), all checked at first. Clicking fraud unchecks it,
     * so filtercatstring must hold only "2" once the screen stops.
     */
    @Test
    public void categoryUncheckedOnItsPageIsStored() throws Exception {
        Realm realm = RealmHelper.openRealm();
        add(realm, MainCategory.class, new JSONObject().put("id", 1).put("name", "fraud"));
        add(realm, MainCategory.class, new JSONObject().put("id", 2).put("name", "sales"));
        realm.close();
        ActivityController<SingleFragmentActivity> controller = open(4);
        ListView list = ((MainCategoryFragment) controller.get().currentFragment).listView;
        CheckableOption[] options = ((MainCategoryFragment) controller.get().currentFragment).adapter.getItems();
        // The adapter's order is not assumed: if the first item has id 1, fraud is row 0,
        // otherwise it is row 1.
        int fraud = options[0].id == 1 ? 0 : 1;

        shadowOf(list).performItemClick(fraud);
        // The setting is read only after pause and stop, because the test expects the screen to
        // store the choice by then.
        controller.pause().stop();

        assertEquals("2", AppSettings.getInstance().getString("filtercatstring"));
    }

    /**
     * Backup and restore report their outcome by toast once their work is done, so this clicks a
     * row and waits for a toast. Resetting first keeps a toast from an earlier row from ending the
     * wait at once. The wait stops after 200 turns of 50 ms sleep, about 10 s, and then returns
     * the text of whatever toast is latest.
     */
    private static String runRow(ListView list, int row) throws Exception {
        ShadowToast.reset();
        shadowOf(list).performItemClick(row);
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void backupThenRestoreGivesTheSameNumbersAndTagsBack() throws Exception {
        // Mounted external storage, plus StatFs stats registered for the files directory, give the
        // backup row a storage state and free space to read under Robolectric.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
        Realm realm = RealmHelper.openRealm();
        // One block-list row with name pizza and one -2 row with an empty name. Restore therefore
        // has to bring back both categories and the name, alongside the courier UserTag.
        for (String[] row : new String[][]{{"0912345678", "-1", "pizza"}, {"0287654321", "-2", ""}}) {
            add(realm, CustomNumber.class, new JSONObject().put("number", row[0]).put("e164", CallNumberUtils.toE164(row[0]))
                    .put("mainCategory", Integer.parseInt(row[1])).put("name", row[2]).put("update_ts", 5));
        }
        add(realm, UserTag.class, new JSONObject().put("number", "0233334444").put("e164", CallNumberUtils.toE164("0233334444"))
                .put("tag", "courier").put("userTagType", 1).put("update_ts", 5));
        ListView list = ((BackupRestoreFragment) open(14).get().currentFragment).listView;

        // Row 0 of the backup screen writes CallDefender/list_backup.cdbk under the files
        // directory, which is read back on the next line.
        assertEquals(app.getString(R.string.bl_settings_backup_success_msg_v2), runRow(list, 0));
        // each line is ciphered: no number in plain text
        assertFalse(new String(Files.readAllBytes(new File(app.getFilesDir(), "CallDefender/list_backup.cdbk").toPath())).contains("912345678"));
        // Both tables are emptied before row 1 restores, so any rows found afterwards can only
        // have come from the backup file.
        realm.executeTransaction(r -> { r.delete(CustomNumber.class); r.delete(UserTag.class); });
        assertEquals(app.getString(R.string.bl_settings_restore_success_msg), runRow(list, 1));

        assertEquals(1, count(-1));
        assertEquals(1, count(-2));
        assertEquals("pizza", realm.where(CustomNumber.class).equalTo("e164", CallNumberUtils.toE164("0912345678")).findFirst().realmGet$name());
        assertEquals("courier", realm.where(UserTag.class).equalTo("e164", CallNumberUtils.toE164("0233334444")).findFirst().realmGet$tag());
        realm.close();
    }

    /**
     * Writes the older list format that the restore row also reads: UTF-16 little-endian text into
     * skcfclv2.txt in the files directory. One row per line, with tab-separated category, number
     * and name.
     */
    private static void writeLegacyList(String rows) throws Exception {
        byte[] text = rows.getBytes("UTF-16LE");
        // Two extra bytes at the front hold the mark, and the encoded text is copied in after
        // them.
        byte[] file = new byte[text.length + 2];
        file[0] = (byte) 0xFF; // the byte order mark
        file[1] = (byte) 0xFE;
        System.arraycopy(text, 0, file, 2, text.length);
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "skcfclv2.txt").toPath(), file);
    }

    @Test
    public void legacyListIsRestoredPastABlankLineAndAnUnreadableOneIsReportedAsFailed() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ListView list = ((BackupRestoreFragment) open(14).get().currentFragment).listView;

        // A blank line sits between the two rows; restore must skip it and still add both numbers,
        // giving a count of 2.
        writeLegacyList("-1\t0911111111\tA\r\n\r\n-1\t0922222222\tB\r\n");
        assertEquals(app.getString(R.string.bl_settings_restore_success_msg), runRow(list, 1));
        assertEquals(2, count(-1));

        // A first field that is not a category makes the whole restore report failure. The count
        // staying at 2 shows nothing from this file was added.
        writeLegacyList("blocked\t0933333333\tC\r\n");
        assertEquals(app.getString(R.string.bl_settings_restore_fail_msg), runRow(list, 1));
        assertEquals(2, count(-1));
    }
}
