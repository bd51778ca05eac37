/*
 * Seeds the Realm with one spam number linked to one company category, opens the search screen and
 * drives it through the search field's IME search action. One test clicks the single hit and reads
 * the detail dialog. The other searches a number with no record and checks the empty-state view
 * and the dialog message.
 */
package com.pelmetro.callfilter.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.data.CompanyCategory;
import app.data.MainCategory;
import app.data.RealmHelper;
import app.data.SpamNumber;
import app.list.AppSettings;
import io.realm.Realm;

/**
 * Number search (SingleFragmentActivity type 8) in the spam DB that the update job fills.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SingleFragmentActivity activity;
    private EditText field;

    @Before
    public void setUp() {
        // The static instance can live on between tests in one run; nulling it keeps an earlier
        // test's settings out of this one.
        AppSettings.instance = null;
        System.setProperty("callfilter.ojni.dbKey", "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef");
        // the in-memory Realm outlives a test
        Realm realm = RealmHelper.openRealm();
        // Clearing all three tables first makes the expected hit count exact: only the record
        // created below can match.
        realm.executeTransaction(r -> {
            r.delete(SpamNumber.class);
            r.delete(CompanyCategory.class);
            r.delete(MainCategory.class);
            SpamNumber spam = r.createObject(SpamNumber.class, 1);
            spam.realmSet$number("0223456789");
            spam.realmSet$e164("+886223456789");
            spam.realmSet$name("Quick Loans");
            // Category key 7 points at the CompanyCategory created with key 7 below; the detail
            // dialog's category name comes through this link.
            spam.realmSet$companyCategory(7);
            spam.realmSet$level(3);
            r.createObject(CompanyCategory.class, 7).realmSet$name("Loan offers");
        });
        // The transaction has committed by here, before the activity that searches is built.
        realm.close();

        Intent intent = new Intent(app, SingleFragmentActivity.class).putExtra("extra_fragment_type", 8);
        // setup() runs create, start, resume and visible, so the view tree with the search field
        // exists when it returns.
        activity = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
        field = activity.findViewById(R.id.search_field);
    }

    private void submit(String query) {
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Runs the work the search action posted to the main looper, so results are on screen when
        // submit returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchingASpamNumberShowsItsCategory() {
        submit("23456");
        ListView list = activity.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount()); // the header and the hit
        shadowOf(Looper.getMainLooper()).runToEndOfTasks(); // lays the screen out
        // The list sits at its top, so child index 1 is adapter position 1, the hit below the
        // header.
        View row = list.getChildAt(1);
        assertTrue(list.isShown() && list.getHeight() > 0);
        assertTrue(row.isShown() && row.getHeight() > 0);
        list.performItemClick(row, 1, 1);

        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("0223456789", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.line2)).getText().toString().endsWith("Loan offers"));
    }

    @Test
    public void anUnknownNumberShowsTheEmptyState() {
        submit("0999000111");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_search_results).getVisibility());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_title);
        assertEquals(app.getString(R.string.search_no_result_message), message.getText().toString());
    }
}
