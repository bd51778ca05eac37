/*
 * Robolectric tests that open SingleFragmentActivity with fragment type 9, click a list entry
 * found by its adapter item, and follow what it starts. Billing answers come from
 * PlayBillingStandIn, whose purchases are cleared before and after each test. Work that completes
 * off the main thread is awaited by polling with waitFor, which idles the main looper between
 * checks.
 */
package app.filter.settings;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.billingclient.api.PlayBillingStandIn;
import com.pelmetro.callfilter.MainActivity;
import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.fragment.SubscribeProVersionFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.helpers.DeviceEnvironment;
import app.list.AppSettings;
import app.list.MenuItem2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The about page (type 9): contact us by e-mail, purchase verification, and its entry to the pro
 * subscription page (type 7) while the billing stand-in answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutPageTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing the singleton makes AppSettings load again for this test instead of keeping
        // values from an earlier one.
        AppSettings.instance = null;
        System.setProperty("callfilter.ojni.dbKey", "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef");
        PlayBillingStandIn.clearPurchases();
    }

    @After
    public void tearDown() {
        PlayBillingStandIn.clearPurchases();
    }

    private static SingleFragmentActivity open(Intent intent) {
        // setup brings the activity up to visible; idling then runs what the page posted while
        // starting.
        SingleFragmentActivity page = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return page;
    }

    private SingleFragmentActivity openAboutAndClick(MenuItem2 entry) {
        SingleFragmentActivity about = open(new Intent(app, SingleFragmentActivity.class).putExtra("extra_fragment_type", 9));
        ListView list = about.findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Entries are matched by identity with the MenuItem2 constant. A missing entry clicks
            // nothing, and the test then fails on what it expected to start.
            if (adapter.getItem(i) == entry) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
            }
        }
        ShadowLooper.idleMainLooper();
        return about;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 10 s, idling the main looper each time. On timeout it
        // returns without failing, leaving the assertions after it to fail.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void contactUsSendsTheMessageAndTheLogBundleByEmail() throws Exception {
        openAboutAndClick(MenuItem2.ABOUT_CONTACT_US);
        // The contact form is the latest dialog the click showed.
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.dialog_edittext_2)).setText("Calls are not blocked");
        ((CompoundButton) form.findViewById(R.id.checkbox)).setChecked(true);
        form.findViewById(R.id.confirm_button).performClick();

        // The chooser is not started at once, so the test polls until the next started activity
        // appears. With the checkbox on, the mail carries exactly one file from the app's provider
        // authority.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        Intent mail = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertArrayEquals(new String[]{"service@support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Calls are not blocked"));
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        assertEquals("com.pelmetro.callfilter.provider", files.get(0).getAuthority());
    }

    @Test
    public void proPageOffersThePlansButBuysNothingWhileUnpaid() throws Exception {
        openAboutAndClick(MenuItem2.ABOUT_SUBSCRIBE_PRO_VERSION);
        Intent proPage = shadowOf(app).getNextStartedActivity();
        // The pro entry starts the same activity with fragment type 7, and that intent is then
        // opened as a page.
        assertEquals(7, proPage.getIntExtra("extra_fragment_type", -1));
        SubscribeProVersionFragment page = (SubscribeProVersionFragment) open(proPage).currentFragment;
        // the free features, the no-ads row and the purchase notice; the store offers no prices
        assertEquals(5, page.mRecyclerView.getAdapter().getItemCount());
        assertEquals("----", page.mPriceMonthView.getText().toString());

        // The click records the monthly plan as pendingPlan. It is reset to null once the history
        // check and the purchase flow finish, which waitFor polls for.
        page.mSubMonthView.performClick();
        assertEquals(MenuItem2.SUBS_MONTY_PLAN, page.pendingPlan);
        waitFor(() -> page.pendingPlan == null);

        // the history check found no subscription and the purchase flow had nothing to buy
        assertNull(page.pendingPlan);
        // No activity was started and the app stays unactivated.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(DeviceEnvironment.isAppActivated());
    }

    @Test
    public void verifyPurchaseFindsTheStoresSubscriptionAndRestartsAsPro() throws Exception {
        // Puts a yearly subscription, bought now, into the store before verification runs.
        PlayBillingStandIn.setPurchase("cd_yearly_2021", "subs", System.currentTimeMillis(), true);
        openAboutAndClick(MenuItem2.ABOUT_VERIFY_PURCHASE);

        Intent[] restart = new Intent[1];
        waitFor(() -> {
            // Each poll also advances the main looper clock by 400 ms, so delayed posts such as
            // the restart can run within the wait.
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
            return (restart[0] = shadowOf(app).getNextStartedActivity()) != null;
        });
        assertTrue(DeviceEnvironment.isAppActivated());
        // Verification activates the app and starts MainActivity.
        assertEquals(MainActivity.class.getName(), restart[0].getComponent().getClassName());
    }
}
