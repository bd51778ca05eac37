/*
 * Robolectric tests that open SingleFragmentActivity with fragment type 0 on an emptied store,
 * click rows of the SpamSettingsFragment list, and check AppSettings and the call lookup. The
 * filter-level test seeds one spam number and compares CallEventUtils.getCallInfo before and after
 * a level is picked. CallInfoCache is cleared before each lookup so a cached answer is not
 * returned.
 */
package app.filter.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.util.CallEventUtils;
import com.pelmetro.callfilter.util.CallNumberUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.compat.CallInfoCache;
import app.data.RealmHelper;
import app.data.SpamNumber;
import app.list.AppSettings;
import app.list.ItemListAdapter;
import app.list.MenuItem2;
import io.realm.Realm;

/**
 * The call-filter settings page (type 0): what it stores is what the call lookup reads, and its
 * pro-only rows stay locked for an unpaid user.
 */
@RunWith(RobolectricTestRunner.class)
public class SpamSettingsTest {
    private ListView list;

    @Before
    public void openPage() {
        AppSettings.instance = null;
        System.setProperty("callfilter.ojni.dbKey", "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef");
        // A configuration left from an earlier test is used to delete its store before RealmHelper
        // builds a new one.
        if (RealmHelper.configuration != null) Realm.deleteRealm(RealmHelper.configuration);
        RealmHelper.configuration = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity.class)
                .putExtra("extra_fragment_type", 0);
        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list = ((SpamSettingsFragment) activity.currentFragment).listView;
    }

    private Dialog clickRow(MenuItem2 item) {
        // Rows are clicked by the adapter position of their MenuItem2. The looper is idled before
        // the dialog is fetched, so the dialog has been shown.
        shadowOf(list).performItemClick(((ItemListAdapter) list.getAdapter()).indexOfItem(item));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void spamFilterLevelChosenOnThePageIsWhatTheLookupApplies() throws Exception {
        String number = "0912345678";
        Realm realm = RealmHelper.openRealm();
        // The spam row is keyed by the E164 form of the number the lookup is given and has level
        // 2.
        JSONObject spam = new JSONObject().put("id", 1).put("e164", CallNumberUtils.toE164(number)).put("number", number)
                .put("name", "spam").put("level", 2).put("mainCategory", 1).put("companyCategory", 1);
        realm.executeTransaction(r -> r.createObjectFromJson(SpamNumber.class, spam));
        CallInfoCache.clear();
        // Before the page is used, this level-2 spam number is blocked.
        assertTrue(CallEventUtils.getCallInfo(RuntimeEnvironment.getApplication(), realm, number).shouldBlock);

        Dialog levels = clickRow(MenuItem2.SPAM_FILTER_LEVEL);
        // Position 2 in the level list is stored as spamFilterLevel 3, and at that level the
        // level-2 number is no longer blocked.
        shadowOf((ListView) levels.findViewById(R.id.dialog_listview)).performItemClick(2); // low
        levels.findViewById(R.id.ok_button).performClick();

        assertEquals(3, AppSettings.getInstance().getInt("spamFilterLevel"));
        CallInfoCache.clear();
        assertFalse(CallEventUtils.getCallInfo(RuntimeEnvironment.getApplication(), realm, number).shouldBlock);
        realm.close();
    }

    @Test
    public void dailyReportRowStaysLockedWhileUnpaid() {
        Dialog dialog = clickRow(MenuItem2.EMAIL_REPORT);

        // For an unpaid user the row shows the get-pro frame instead of the input field, and the
        // daily report setting stays off.
        assertTrue(dialog.findViewById(R.id.get_pro_button_frame).isShown());
        assertNull(dialog.findViewById(R.id.dialog_input_field));
        assertFalse(AppSettings.getInstance().getBool("dailyCallReport"));
    }
}
