/*
 * Robolectric tests that drive RealmHelper's asynchronous writers against an emptied store, with
 * the database key set as a system property, and read the results through their own Realm. Each
 * async write runs on RealmHelper's executor, and its OnSuccess callback increments done. drain
 * must therefore run before any assertion on stored rows or on that count. The tests cover custom
 * numbers kept once per number, blocked-call ids, tags linked to NumberInfo, and the backup copy.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.util.ReportHelper;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.Sort;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data rules the jobs rest on, through RealmHelper and its tasks as the app calls them. */
@RunWith(RobolectricTestRunner.class)
public class RealmHelperTest {
    private static final String E164 = "+85291234567";
    private final AtomicInteger done = new AtomicInteger();
    private final Realm.Transaction.OnSuccess onSuccess = done::incrementAndGet;

    @Before
    public void setUp() {
        System.setProperty("callfilter.ojni.dbKey", "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef");
        // the main store outlives a test in this JVM
        RealmHelper.configuration = null;
        // Clearing configuration and opening once makes RealmHelper build a fresh configuration,
        // which deleteRealm then uses to wipe that store's files. The Realm must be closed first,
        // because deleteRealm refuses while instances are open.
        RealmHelper.openRealm().close();
        Realm.deleteRealm(RealmHelper.configuration);
    }

    /** Waits for the queued writes, then delivers their callbacks on the main thread. */
    private static void drain() throws Exception {
        // The empty task is queued after the writes, and get blocks until it has run; idling the
        // main looper then runs the posted callbacks.
        RealmHelper.getExecutor().submit(() -> null).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void customNumberIsStoredOncePerNumberAndReportedAsDuplicate() throws Exception {
        // The spaced number is found again below by its E164 form. The first argument picks the
        // list: -1 is reported as a blacklist duplicate, and -2 further down as a whitelist one.
        RealmHelper.asyncInsertOrUpdateCustomNumber(-1, "Spammer", "+852 9123 4567", onSuccess);
        drain();
        assertEquals(1, done.get());
        assertEquals(R.string.custom_info_duplicate_in_blacklist_msg, RealmHelper.getErrorMessageIfNumberDuplicate(E164));
        // A number that is not stored gives 0 rather than a message id.
        assertEquals(0, RealmHelper.getErrorMessageIfNumberDuplicate("+85261234567"));

        RealmHelper.asyncInsertOrUpdateCustomNumber(-2, "Friend", E164, null);
        drain();
        assertEquals(R.string.custom_info_duplicate_in_whitelist_msg, RealmHelper.getErrorMessageIfNumberDuplicate(E164));
        Realm realm = RealmHelper.openRealm();
        // The second write replaced the row for the same number instead of adding one.
        assertEquals(1, realm.where(CustomNumber.class).count());
        realm.close();
    }

    @Test
    public void blockedCallsAreLoggedWithOnePastTheLargestKey() throws Exception {
        // The first blocked call in an empty table gets id 0.
        RealmHelper.asyncInsertBlockedHistory(E164, "Spammer", 1, 1000L, onSuccess);
        drain();
        Realm realm = RealmHelper.openRealm();
        // A row with id 5 is created directly, so the next call gets 5 + 1 = 6 rather than a count
        // of rows.
        realm.executeTransaction(r -> r.createObject(BlockHistory.class, 5));
        RealmHelper.asyncInsertBlockedHistory("Private", null, 97, 2000L, onSuccess);
        drain();
        assertEquals(2, done.get());
        List<BlockHistory> rows = realm.where(BlockHistory.class).findAllSorted("id", Sort.ASCENDING);
        assertEquals(3, rows.size());
        assertEquals(0, rows.get(0).realmGet$id());
        assertEquals(E164, rows.get(0).realmGet$e164());
        assertEquals(6, rows.get(2).realmGet$id());
        assertEquals("", rows.get(2).realmGet$e164()); // a hidden number has no e164
        realm.close();
    }

    @Test
    public void tagsLinkToNumberInfoAndAServerTagOfTheSameNameReplacesTheUserTag() throws Exception {
        RealmHelper.asyncInsertBlockedHistory(E164, "", 1, 1000L, null);
        // Both writes are drained together; the assertions show that the user tag and the blocked
        // call share one NumberInfo for E164.
        RealmHelper.asyncInsertOrUpdateUserTag(E164, E164, "Pizza Shop", "", null, null, 0, 0, 0, 0);
        drain();
        Realm realm = RealmHelper.openRealm();
        NumberInfo info = realm.where(NumberInfo.class).equalTo("e164", E164).findFirst();
        assertEquals("Pizza Shop", info.realmGet$userTag().realmGet$tag());
        assertEquals(info, realm.where(BlockHistory.class).findFirst().realmGet$numberInfo());

        // Writes category 3 as "Food" and a spam row whose name matches the user tag, as the
        // server data the next call reads.
        realm.executeTransaction(r -> {
            r.createObject(MainCategory.class, 3).realmSet$name("Food");
            SpamNumber spam = r.createObject(SpamNumber.class, 1);
            spam.realmSet$e164(E164);
            spam.realmSet$name("Pizza Shop");
            spam.realmSet$mainCategory(3);
        });
        // Builds a server tag from the SpamNumber for E164, with the category name as its
        // sourceCategory. Because its name equals the user tag's text, the user tag is unlinked
        // and deleted.
        RealmHelper.asyncInsertOrUpdateServerTagFromWelmeRa(E164, E164, onSuccess);
        drain();
        assertEquals(1, done.get());
        assertEquals("Food", info.realmGet$serverTag().realmGet$sourceCategory());
        assertNull(info.realmGet$userTag());
        assertEquals(0, realm.where(UserTag.class).count());
        // The blocked-call row now takes its name from the server tag.
        assertEquals("Pizza Shop", realm.where(BlockHistory.class).findFirst().getDisplayName());
        realm.close();
    }

    @Test
    public void backupKeepsTheNewestCallLogsAndEmptiesTheSpamTables() {
        Realm realm = RealmHelper.openRealm();
        realm.executeTransaction(r -> {
            for (int i = 0; i < 102; i++) {
                r.createObject(NativeLogs.class, i);
            }
            r.createObject(SpamNumber.class, 1);
            r.createObject(MainCategory.class, 1);
            r.createObject(CustomNumber.class, E164);
        });
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "backup.realm");
        // backupRestrictions keep only the 100 call logs with the highest ids: 102 - 100 = 2, so
        // ids 2 to 101 remain. The spam and category tables are empty, custom numbers are kept,
        // and the main store still holds all 102 logs.
        assertTrue(RealmHelper.backupDatabase(context, file, ReportHelper.backupRestrictions));

        // The backup is opened by its file name in the app's files directory, with no encryption
        // key given.
        Realm backup = Realm.getInstance(new RealmConfiguration.Builder().name("backup.realm").build());
        assertEquals(100, backup.where(NativeLogs.class).count());
        assertEquals(2, backup.where(NativeLogs.class).findAllSorted("id", Sort.ASCENDING).get(0).realmGet$id());
        assertEquals(0, backup.where(SpamNumber.class).count() + backup.where(MainCategory.class).count());
        assertEquals(1, backup.where(CustomNumber.class).count());
        backup.close();
        assertEquals(102, realm.where(NativeLogs.class).count());
        realm.close();
    }
}
