/*
 * Robolectric tests of the purchase record ConnectivityUtils stores. A saved "subs" record makes
 * isActive true, and clearing it by its sku makes it false again. An "inapp" record counts as a
 * legacy purchase that makes the app ad-free but not active.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pro gate: unpaid until billing saves a purchase; only a subscription activates the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unpaidUntilASubscriptionIsSavedAndAgainOnceItIsCleared() {
        assertFalse(ConnectivityUtils.isActive(context));
        assertNull(ConnectivityUtils.getPurchaseRecord(context));

        ConnectivityUtils.savePurchase(context, new ConnectivityUtils.PurchaseRecord("subs", "cd_yearly_2021", 1000L));
        assertTrue(ConnectivityUtils.isActive(context));
        // The record read back is the one saved, checked by its purchase time.
        assertEquals(1000L, ConnectivityUtils.getPurchaseRecord(context).purchaseTime);

        // The record is cleared by the same sku it was saved under.
        ConnectivityUtils.clearPurchase(context, "cd_yearly_2021");
        assertFalse(ConnectivityUtils.isActive(context));
    }

    @Test
    public void theLegacyPurchaseIsNoSubscription() {
        ConnectivityUtils.savePurchase(context, new ConnectivityUtils.PurchaseRecord("inapp", "fullversion", 5L));

        assertFalse(ConnectivityUtils.isActive(context));
        assertTrue(ConnectivityUtils.hasLegacyPurchase(context));
        assertTrue(ConnectivityUtils.isAdFree(context));
        assertEquals("fullversion", ConnectivityUtils.getPurchaseRecord(context).sku);
    }
}
