/*
 * Runs a background check of stored purchases through an IabHelper billing client and turns its
 * callbacks into the worker's result. startWork hands the future's completer to verifyPurchases,
 * whose two listeners share it. The SkuListener reacts to connection changes. The BillingListener
 * applies per-product settings and handles the final outcome by storing a time, broadcasting both
 * results, disposing the client and completing. Success is the only result the code ever sets.
 */
package com.pelmetro.callfilter.workers

import android.content.Context
import android.content.Intent
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import app.billing.BillingListener
import app.billing.IabHelper
import app.billing.PurchaseState
import app.billing.SkuListener
import app.compat.AppUtils
import app.compat.AppLogger
import app.list.AppSettings
import com.google.common.util.concurrent.ListenableFuture
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.Calendar

class PurchaseListenableWorker(ctx: Context, params: WorkerParameters)
    : ListenableWorker(ctx, params) {

    /**
     * Held so the connection callback can start verification and the final callback can dispose of
     * it; it stays null until verifyPurchases assigns it.
     */
    private var billingClient: IabHelper? = null

    override fun startWork(): ListenableFuture<Result> {
        val future = CallbackToFutureAdapter.getFuture<Result> {
            verifyPurchases(it)
        }
        return future
    }

    /**
     * Builds both listeners around the completer, then creates the client and starts its
     * connection; the completer stays pending until one of the callbacks sets it.
     */
    fun verifyPurchases(completer: CallbackToFutureAdapter.Completer<Result>) {
        val billingListener = object: SkuListener {
            override fun onConnected() {
                // Purchase verification runs on the IO scheduler; its outcome arrives through
                // onAllPurchaseStateVerified, not through this Single.
                Single.fromCallable {
                    billingClient?.verifyAllPurchaseState()
                }.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe()
            }

            override fun onDisconnected() {
                // Whichever of onDisconnected or onAllPurchaseStateVerified sets the completer first decides
                // the result; a later set has no effect.
                completer.set(Result.success())
            }

        }
        val listener = object: BillingListener {
            override fun onPurchaseInvalid(sku: String) {
                AppLogger.logInfo("PurchaseListenableWorker", "[onRemovePurchase] productId: $sku")
                // Only the two 2021 subscription products trigger a plan resync; any other invalid
                // product is just logged.
                if ((sku == "cd_monthly_2021") ||
                        (sku == "cd_yearly_2021")) {
                    AppUtils.syncPlanSettings()
                }
            }

            override fun onPurchaseValid(sku: String?, orderId: String?, purchaseTime: Long) {
                AppLogger.logInfo("PurchaseListenableWorker", "[onSavePurchase] productId: $sku, purchaseId: $orderId, purchaseTime: $purchaseTime")
                // Each of the four subscription product IDs applies subscription defaults, and
                // fullversion applies full-version defaults; a null or unknown ID matches no
                // branch and changes nothing.
                when (sku) {
                    "cd_yearly_2021",
                    "cd_monthly_2021",
                    "calldefender_yearly_plan",
                    "calldefender_monthly_plan" -> AppUtils.setSubscriptionDefaults()
                    "fullversion" -> AppUtils.setFullVersionDefaults()
                }
            }

            override fun onAllPurchaseStateVerified(subscribeResult: PurchaseState, legacyResult: PurchaseState) {
                AppLogger.logInfo("PurchaseListenableWorker", "[onVerifyAllHistory] purchase state: $subscribeResult")
                // A failed subscription check leaves the previous verify time in place, so the
                // stored time marks only the last check that did not fail.
                if (subscribeResult != PurchaseState.RESPONSE_FAIL) {
                    AppSettings.getInstance().putLong2("lastPurchaseVerifyTime", Calendar.getInstance().timeInMillis)
                }

                val intent = Intent()
                intent.action = "com.pelmetro.callfilter.legacy_purchase_verify_finished"
                intent.putExtra("extra_legacy_purchase_result", legacyResult)
                intent.putExtra("extra_subscribe_result", subscribeResult)
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)

                // The client is disposed here and not in onDisconnected, so it is released only
                // after a full verification has reported.
                billingClient?.dispose()
                completer.set(Result.success())
            }

            override fun onAlreadyPurchased(state: PurchaseState) {
                // not implemented
            }

            override fun onSubscribeHistoryVerified(state: PurchaseState) {
                // not implemented
            }
        }
        billingClient = IabHelper(applicationContext, listener).apply {
            setCallback(billingListener)
            ensureConnected()
        }
    }

    companion object
}
