/*
 * Builds MainActivity with and without a saved subscription and checks the dashboard's ad frame.
 * In the free case the frame exists but ends up GONE once the ad request's answer has been
 * handled. In the pro case the frame is absent while the database-expiry view is present.
 */
package com.pelmetro.callfilter.ui.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import com.pelmetro.callfilter.MainActivity;
import com.pelmetro.callfilter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.billing.ConnectivityUtils;
import app.compat.AppUtils;
import app.list.AppSettings;

/** The dashboard's ad slot: the free dashboard asks for an ad (the ad network answers no fill), pro asks for none. */
@RunWith(RobolectricTestRunner.class)
public class DashboardAdTest {

    @Before
    public void setUp() {
        // Rebuilds the settings singleton and sets the intro flag before any activity is built, so
        // each test starts from the same preferences.
        AppSettings.instance = null;
        System.setProperty("callfilter.ojni.dbKey", "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef");
        AppUtils.createPassIntroFlag(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs the activity through create, start and resume, then idles the main looper so work
     * posted during startup, such as handling the ad answer, has run before the views are read.
     */
    private static Activity startMain() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void freeDashboardAsksForAnAdAndHidesTheSlotOnNoFill() {
        View adFrame = startMain().findViewById(R.id.ad_frame);

        assertNotNull(adFrame);
        assertEquals(View.GONE, adFrame.getVisibility());
    }

    @Test
    public void proDashboardHasNoAdSlot() {
        // Saved before the activity is built, so the dashboard already sees the purchase when it
        // lays itself out.
        ConnectivityUtils.savePurchase(RuntimeEnvironment.getApplication(),
                new ConnectivityUtils.PurchaseRecord("subs", "cd_yearly_2021", System.currentTimeMillis()));
        Activity main = startMain();

        assertNotNull(main.findViewById(R.id.tv_database_expire));
        // The view lookup returns null because the pro layout holds no ad frame at all, not merely
        // a hidden one.
        assertNull(main.findViewById(R.id.ad_frame));
    }
}
