package com.pelmetro.callfilter.widget;

import android.app.Dialog;

import com.pelmetro.callfilter.MainActivity;
import com.pelmetro.callfilter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.compat.AppUtils;
import app.list.AppSettings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * With no purchase (the Play billing stand-in answers unpaid), the main screen is the free one
 * and the pro-only real-time protection stays off.
 */
@RunWith(RobolectricTestRunner.class)
public class UnpaidTest {

    @Test
    public void unpaidUserGetsTheFreeDashboardAndRealTimeProtectionStaysLocked() {
        // a fresh install: the settings singleton outlives a Robolectric test, so it is rebuilt
        AppSettings.instance = null;
        System.setProperty("callfilter.ojni.dbKey", "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef");
        AppUtils.createPassIntroFlag(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // Free layout: the promotion card is present and the database expiry line is absent.
        assertNotNull(main.findViewById(R.id.ll_card_promo));
        assertNull(main.findViewById(R.id.tv_database_expire));

        // For an unpaid user, tapping the real-time checkbox opens the subscription dialog instead
        // of turning protection on.
        main.findViewById(R.id.cb_spam_db_realtime).performClick();
        ShadowLooper.idleMainLooper();

        Dialog promotion = ShadowDialog.getLatestDialog();
        assertNotNull(promotion);
        assertTrue(promotion.isShowing());
        assertNotNull(promotion.findViewById(R.id.subscribe_button_frame));
        // The setting stays off after the tap.
        assertFalse(AppSettings.getInstance().getBool("enableRealTimeProtect"));
    }
}
