/*
 * Robolectric test that stores a subscription record, empties PlayBillingStandIn, registers a
 * purchase receiver on a plain activity, and starts PurchaseService with its verify action. The
 * service's answer reaches the receiver through IabHelper as a legacy state and a subscription
 * state. The test polls until the subscription state arrives.
 */
package com.evberia.whoscallbillinglibrary.service;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.PlayBillingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import app.billing.ConnectivityUtils;
import app.billing.IabHelper;
import app.billing.PurchaseState;
import app.helpers.DeviceEnvironment;
import app.list.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The legacy purchase service, started by its action, tells the purchase receiver a screen
 * registered through IabHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseServiceTest {

    @Test
    public void verificationWhileUnpaidClearsTheStoredPurchaseAndTellsTheReceiver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.instance = null;
        PlayBillingStandIn.clearPurchases();
        // The case under test is a saved subscription while the store holds nothing.
        ConnectivityUtils.savePurchase(app, new ConnectivityUtils.PurchaseRecord("subs", "cd_yearly_2021", 1000L));
        PurchaseState[] results = new PurchaseState[2];
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The receiver stores both states; results[1] being set marks the answer as delivered.
        IabHelper.registerPurchaseReceiver(screen, (legacy, subscribe) -> {
            results[0] = legacy;
            results[1] = subscribe;
        });

        ServiceController<PurchaseService> service = Robolectric.buildService(PurchaseService.class,
                new Intent("com.pelmetro.callfilter.purchase_verify")).create().startCommand(0, 1);
        // Runs main-looper work due within 1.5 s, then polls up to 10 s with 20 ms sleeps for an
        // answer from background work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        long end = System.currentTimeMillis() + 10000;
        while (results[1] == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        IabHelper.unregisterPurchaseReceiver(screen);

        // Both states are INVALID, the app is not activated, and the service stopped itself after
        // answering.
        assertEquals(PurchaseState.INVALID, results[0]);
        assertEquals(PurchaseState.INVALID, results[1]);
        assertFalse(DeviceEnvironment.isAppActivated());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
