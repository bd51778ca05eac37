/*
 * Builds PurchaseListenableWorker through the default WorkerFactory with hand-made
 * WorkerParameters, runs startWork and waits for success while PlayBillingStandIn supplies the
 * store's purchases. One test puts a subscription in the store and expects activation, the saved
 * SKU and autoUpdatePeriod 2. The other keeps a local record the store lacks and expects
 * activation gone. Store purchases are cleared before and after each test.
 */
package com.pelmetro.callfilter.workers;

import android.app.Application;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import com.android.billingclient.api.PlayBillingStandIn;
import com.google.common.util.concurrent.ListenableFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executors;

import app.billing.ConnectivityUtils;
import app.helpers.DeviceEnvironment;
import app.list.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The periodic purchase verification, as WorkManager runs it, against the Play billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseVerificationTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // a fresh install: the settings singleton outlives a Robolectric test, so it is rebuilt
        AppSettings.instance = null;
        PlayBillingStandIn.clearPurchases();
    }

    @After
    public void tearDown() {
        PlayBillingStandIn.clearPurchases();
    }

    private void runVerification() throws Exception {
        // No input data or tags, run attempt 0, and a single-thread background executor; the task
        // executor and the progress and foreground updaters are null.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Executors.newSingleThreadExecutor(), null,
                WorkerFactory.getDefaultWorkerFactory(), null, null);
        // The default factory has no custom creators, so it falls back to building the named class
        // by reflection through its (Context, WorkerParameters) constructor.
        ListenableWorker worker = WorkerFactory.getDefaultWorkerFactory()
                .createWorkerWithDefaultFallback(app, PurchaseListenableWorker.class.getName(), params);
        ListenableFuture<ListenableWorker.Result> result = worker.startWork();
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10000 ms, idling the main looper so work the worker posts to the main
        // thread can run.
        while (!result.isDone() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(ListenableWorker.Result.success(), result.get());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void validPurchaseTurnsProOn() throws Exception {
        assertFalse(DeviceEnvironment.isAppActivated());
        PlayBillingStandIn.setPurchase("cd_monthly_2021", "subs", System.currentTimeMillis(), true);

        runVerification();

        assertTrue(DeviceEnvironment.isAppActivated());
        assertEquals("cd_monthly_2021", ConnectivityUtils.getPurchaseRecord(app).sku);
        assertEquals(2, AppSettings.getInstance().getInt("autoUpdatePeriod"));
    }

    @Test
    public void purchaseTheStoreNoLongerHasIsCleared() throws Exception {
        // The store was emptied in setUp, so this local record is one the store no longer has.
        ConnectivityUtils.savePurchase(app, new ConnectivityUtils.PurchaseRecord("subs", "cd_yearly_2021", 1000L));
        assertTrue(DeviceEnvironment.isAppActivated());

        runVerification();

        assertFalse(DeviceEnvironment.isAppActivated());
    }
}
