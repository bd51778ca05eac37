/*
 * Opens the promo screens the way the app does, with purchases cleared so billing reports the user
 * unpaid. The dashboard test fetches a remote config holding the promo JSON, walks the card, the
 * terms checkbox and the number-verification prompt, and then sees the code. The direct test
 * passes the same JSON to PromoActivity as an extra. Both end by tapping the purchase button and
 * checking that a loading dialog opens and closes, that no activity starts, and that the app stays
 * unactivated.
 */
package com.pelmetro.callfilter.ui.promo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.android.billingclient.api.PlayBillingStandIn;
import com.pelmetro.callfilter.MainActivity;
import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.PromoActivity;
import com.pelmetro.callfilter.verification.number.NumberVerifyActivity;
import com.pelmetro.callfilter.widget.RemoteConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.compat.AppUtils;
import app.helpers.DeviceEnvironment;
import app.list.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The promo screens, opened as the app opens them, while the billing stand-in answers unpaid: the
 * code is shown, and the purchase they offer cannot be made.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoFlowTest {
    /**
     * A promo JSON template whose two %d fields are filled with the start and end times;
     * eventTitle, promoCode and message are the texts the screens are checked for.
     */
    private static final String PROMO = "{\"activated\":true,\"id\":3,\"startTime\":%d,\"endTime\":%d,"
            + "\"eventTitle\":\"Spring gift\",\"promoCode\":\"GIFT-2021\",\"message\":\"Your code\"}";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppSettings.instance = null;
        System.setProperty("callfilter.ojni.dbKey", "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef");
        // With no purchases recorded, the subscription check finds nothing to restore.
        PlayBillingStandIn.clearPurchases();
    }

    @After
    public void tearDown() {
        // Removes the promo property and fetches again, then idles, so the config singleton no
        // longer holds the promo for later tests.
        System.clearProperty("remote_config.hleventActiveInfo");
        RemoteConfigManager.getInstance().fetchRemoteConfig(null);
        ShadowLooper.idleMainLooper();
    }

    /** Taps the button that verifies the subscription history and waits for its loading dialog to close. */
    private void tapPurchaseAndWait(Activity screen, int button) throws InterruptedException {
        // The latest dialog before the tap; only a different dialog counts as the loading one.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(button).performClick();
        long end = System.currentTimeMillis() + 10000;
        Dialog loading;
        // Polls every 20 ms, for up to 10 s, until a new dialog exists and has been dismissed.
        do {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            loading = ShadowDialog.getLatestDialog();
        } while ((loading == before || !shadowOf(loading).hasBeenDismissed()) && System.currentTimeMillis() < end);
        assertTrue(loading != before && shadowOf(loading).hasBeenDismissed());
        // An unpaid history starts no screen and leaves the app unactivated.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(DeviceEnvironment.isAppActivated());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardPromoLeadsThroughItsTermsAndTheNumberVerificationToTheCode() throws Exception {
        // running until 2100
        System.setProperty("remote_config.hleventActiveInfo", String.format(PROMO, -1, 4102444800L));
        // fetched and activated before this start, as by an earlier one
        RemoteConfigManager.getInstance().fetchRemoteConfig(null);
        // Lets the fetch finish before the dashboard reads the config.
        ShadowLooper.idleMainLooper();
        AppUtils.createPassIntroFlag(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // The promo bar shows eventTitle from the JSON.
        assertEquals("Spring gift", text(main, R.id.tv_promo_bar));
        main.findViewById(R.id.ll_card_promo).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.cb_already_read).performClick();
        // the code waits for the phone number's verification
        main.findViewById(R.id.btn_next).performClick();
        // The confirmation dialog's positive button starts NumberVerifyActivity, which Robolectric
        // records but does not run.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertEquals(NumberVerifyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Status 1 is written directly, so the second tap on next goes on to the code screen.
        AppSettings.getInstance().putInt2("sms_verification_status", 1);
        main.findViewById(R.id.btn_next).performClick();
        ShadowLooper.idleMainLooper();

        // Shows promoCode and message from the JSON.
        assertEquals("GIFT-2021", text(main, R.id.tv_code));
        assertEquals("Your code", text(main, R.id.tv_head));
        tapPurchaseAndWait(main, R.id.btn_exchange);
    }

    @Test
    public void promoScreenShowsTheGiftCode() throws Exception {
        // Start and end are both 0 here, and the JSON is passed to PromoActivity under the
        // action_key extra.
        Intent intent = new Intent(app, PromoActivity.class).putExtra("action_key", String.format(PROMO, 0, 0));
        PromoActivity promo = Robolectric.buildActivity(PromoActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("GIFT-2021", text(promo, R.id.promo_body));
        assertEquals("Spring gift", text(promo, R.id.promo_footer));
        tapPurchaseAndWait(promo, R.id.promo_button);
    }
}
