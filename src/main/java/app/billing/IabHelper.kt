/*
 * Wraps a Play Billing client so the app can connect, load subscription SKU details, check which
 * subscriptions and in-app items the user owns, start purchase flows and acknowledge purchases.
 * Ownership results are saved or cleared through ConnectivityUtils and reported to the
 * BillingListener. Background work runs on one SupervisorJob, so dispose stops all of it. The
 * client must be connected through ensureConnected, and skuMap filled through getSkuLists or
 * awaitSubscriptionCount, before a purchase flow can start. The companion reference-counts one
 * shared local broadcast receiver across activities.
 */
package app.billing

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.IntentFilter
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.evberia.whoscallbillinglibrary.receiver.PurchaseReceiver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The instance acts as its own connection listener and its own purchases-updated listener, so
 * billing events come back into the overrides below.
 */
class IabHelper(val context: Context, val listener: BillingListener?) : BillingClientStateListener, PurchasesUpdatedListener {
    val tag = IabHelper::class.java.simpleName
    var purchaseListener: PurchaseListener? = null
    /**
     * A failing child coroutine does not cancel its siblings, and cancelling this job in dispose
     * stops every coroutine launched here.
     */
    private val job = SupervisorJob()

    /**
     * Each read builds a new context, but all of them share the same job, so everything launched
     * with it is cancelled together.
     */
    val backgroundContext: CoroutineContext
        get() = Dispatchers.Default + job

    private val coroutineScope = CoroutineScope(backgroundContext)

    /**
     * Keyed by SKU id and filled only by the awaitSubscriptionCount callback; launchPurchaseFlow
     * and getSkuLists read it. Entries are never removed.
     */
    private val skuMap = HashMap<String, SkuDetails>()

    private val billingClient: BillingClient
    private var callback: SkuListener? = null

    init {
        // With pending purchases enabled, the library can return PENDING purchases, and
        // queryPurchases treats those as not purchased.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build()
    }

    /**
     * If the client is ready, onConnected fires at once. Otherwise it fires later from
     * onBillingSetupFinished, and only when the response is OK.
     */
    fun ensureConnected() {
        when {
            billingClient.isReady -> {
                callback?.onConnected()
            }
            else -> {
                billingClient.startConnection(this)
            }
        }
    }

    fun launchPurchaseFlow(activity: Activity, plan: String, listener: PurchaseListener) {
        purchaseListener = listener
        // This runs a synchronous query on the caller's thread and also saves or clears stored
        // purchase records as a side effect.
        val getPurchaseState = queryActivePurchases()
        when (getPurchaseState) {
            PurchaseState.VALID -> {
                this.listener?.onAlreadyPurchased(PurchaseState.VALID)
                return
            }
            else -> Unit
        }
        // Returns with no notification when the plan is not in skuMap, for example before SKU
        // details have loaded.
        var skuDetails: SkuDetails = skuMap[plan] ?: return
        var flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()
        val responseCode = billingClient.launchBillingFlow(activity, flowParams)
            .responseCode
    }

    /**
     * The listener is called on a Default-dispatcher thread here, not on the main thread as in
     * asyncVerifyAllPurchaseState.
     */
    fun verifyAllPurchaseState() = coroutineScope.launch {
        val subscriptionState =
            queryPurchases(
                BillingConfig.subsType,
                BillingConfig.instance.subscriptionsAll
            )
        val purchaseState =
            queryPurchases(
                BillingConfig.inAppType,
                BillingConfig.instance.managedItems
            )
        listener?.onAllPurchaseStateVerified(
            subscriptionState,
            purchaseState
        )
    }

    /**
     * Returns RESPONSE_FAIL when the client is not ready or the response is not OK, and INVALID
     * when the owned list is empty. It returns VALID if any purchase is PURCHASED. For a list with
     * one PURCHASED and one PENDING purchase the result is VALID; with only PENDING purchases it
     * stays RESPONSE_FAIL.
     */
    fun queryPurchases(itemType: String, skus: Array<String?>): PurchaseState {
        var purchaseResult = PurchaseState.RESPONSE_FAIL
        if (!billingClient.isReady) {
            return purchaseResult
        }

        var queryPurchaseResult = billingClient.queryPurchases(
            itemType
        )
        if (queryPurchaseResult.responseCode == BillingClient.BillingResponseCode.OK) {
            val purchasesList = queryPurchaseResult.purchasesList

            // Every configured SKU is cleared and reported invalid. With an empty skus array the
            // result stays RESPONSE_FAIL.
            if (purchasesList.isNullOrEmpty()) {
                for (sku in skus) {
                    ConnectivityUtils.clearPurchase(context, sku)
                    listener?.onPurchaseInvalid(sku)
                    purchaseResult = PurchaseState.INVALID
                }
                return purchaseResult
            }

            for (purchase in purchasesList) {
                // Only the first SKU of each purchase is recorded.
                val adManager = ConnectivityUtils.PurchaseRecord(itemType, purchase.skus[0], purchase.purchaseTime)
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    ConnectivityUtils.savePurchase(context, adManager)
                    listener?.onPurchaseValid(adManager.sku, adManager.itemType, adManager.purchaseTime)
                    purchaseResult = PurchaseState.VALID
                    // Unacknowledged purchases are acknowledged in the background, and the valid
                    // result is reported before acknowledgement finishes.
                    if (!purchase.isAcknowledged) {
                        processPurchase(purchase)
                    }
                    continue
                } else {
                    ConnectivityUtils.clearPurchase(context, adManager.sku)
                    listener?.onPurchaseInvalid(adManager.sku)
                    continue
                }
            }
        }
        return purchaseResult
    }

    /**
     * Refreshes the SKU map before checking subscriptions, so a later launchPurchaseFlow can find
     * the plan.
     */
    suspend fun verifySubscribeHistory(): PurchaseState {
        awaitSubscriptionCount()
        return queryActivePurchases()
    }

    fun queryActivePurchases(): PurchaseState {
        return queryPurchases(
            BillingConfig.subsType,
            BillingConfig.instance.subscriptionsAll
        )
    }

    /**
     * Only a PURCHASED purchase whose first SKU is in subscriptionsAll reaches purchaseListener.
     * Nothing is reported for a non-OK response or a null list.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {

        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                val inAppSkus = BillingConfig.instance.managedItems
                for (sku in inAppSkus) {
                    if (purchase.skus[0] == sku) {
                        when (purchase.purchaseState) {
                            Purchase.PurchaseState.PURCHASED -> {
                                PurchaseState.VALID
                            }
                            else -> {
                                PurchaseState.INVALID
                            }
                        }
                    }
                }

                val subscriptionSkus = BillingConfig.instance.subscriptionsAll
                for (sku in subscriptionSkus) {
                    if (purchase.skus[0] == sku) {
                        when (purchase.purchaseState) {
                            Purchase.PurchaseState.PURCHASED -> {
                                purchaseListener?.onPurchaseComplete(purchase.skus[0])
                                PurchaseState.VALID
                            }
                            else -> {
                                PurchaseState.INVALID
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * On a non-OK setup result the callback is not notified at all.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            callback?.onConnected()
        }
    }

    /**
     * The client does not reconnect by itself; calling ensureConnected again starts a new
     * connection.
     */
    override fun onBillingServiceDisconnected() {
        callback?.onDisconnected()
    }

    /**
     * Shows the dialog on main, runs both queries on the background dispatcher, then dismisses the
     * dialog and reports back on main.
     */
    fun asyncVerifyAllPurchaseState(dialog: Dialog?) = coroutineScope.launch {
        withContext(Dispatchers.Main) {
            dialog?.show()
        }

        val subscriptionState =
            queryPurchases(
                BillingConfig.subsType,
                BillingConfig.instance.subscriptionsAll
            )
        val purchaseState =
            queryPurchases(
                BillingConfig.inAppType,
                BillingConfig.instance.managedItems
            )

        // The dialog stays up for the query time plus 1500 ms, even when the queries fail fast.
        delay(1500)
        withContext(Dispatchers.Main) {
            dialog?.dismiss()

            listener?.onAllPurchaseStateVerified(
                subscriptionState,
                purchaseState
            )
        }
    }

    fun asyncVerifySubscribeHistory(dialog: Dialog?) = coroutineScope.launch {
        withContext(Dispatchers.Main) {
            dialog?.show()
        }

        val subscribeHistory = verifySubscribeHistory()

        delay(1500)
        withContext(Dispatchers.Main) {
            dialog?.dismiss()

            listener?.onSubscribeHistoryVerified(subscribeHistory)
        }
    }

    /**
     * With a null callback, the SKU details are still loaded into skuMap.
     */
    fun getSkuDetails(skuDetailsCallback: SkuDetailsCallback?) = coroutineScope.launch {
        val getSkuDetails = getSkuLists()
        when {
            skuDetailsCallback != null -> {
                withContext(Dispatchers.Main) {
                    skuDetailsCallback.onSkuDetails(getSkuDetails)
                }
            }
        }
    }

    /**
     * Loads only when the map is empty and the client is ready. It returns an empty list when
     * nothing loaded, otherwise a list copy of the current values.
     */
    suspend fun getSkuLists(): List<SkuDetails> = withContext(backgroundContext) {
        when {
            skuMap.isEmpty() && billingClient.isReady -> {
                awaitSubscriptionCount()
            }
        }

        when {
            skuMap.isEmpty() -> {
                //we failed
                ArrayList<SkuDetails>()
            }
            else -> {
                skuMap.values.toList()
            }
        }
    }

    /**
     * The acknowledge result is ignored, so a failed acknowledgement is not retried here.
     */
    fun processPurchase(purchase: Purchase) {
        coroutineScope.launch {
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
            billingClient.acknowledgePurchase(acknowledgePurchaseParams.build()) {}
        }
    }

    // Loads the shown subscription SKUs into skuMap and resumes with the billing response code
    suspend fun awaitSubscriptionCount() : Int = suspendCoroutine { cont ->
        if(!billingClient.isReady) {
            // Resumes at once without touching skuMap, so callers continue instead of hanging.
            cont.resume(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE)
            return@suspendCoroutine
        }

        val skuList = ArrayList<String?>()
        // Only subscriptionsShow SKUs are loaded, so launchPurchaseFlow can start only those
        // plans.
        skuList.addAll(BillingConfig.instance.subscriptionsShow)
        val skuDetailsParamsBuilder = SkuDetailsParams.newBuilder()
        skuDetailsParamsBuilder.setSkusList(skuList).setType("subs")
        billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build()
        ) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (skuDetailsList != null) {
                    for (skuDetails in skuDetailsList) {
                        skuMap[skuDetails.sku] = skuDetails
                    }
                }

                skuMap.forEach { (key, value) ->
                    Log.e(tag, java.lang.String.format("%s = %s", key, value))
                }
            }

            // Resumes on every response code, so the suspended caller always continues, with
            // skuMap updated only on OK.
            cont.resume(billingResult.responseCode)
        }
    }

    /**
     * After this the job is cancelled, and coroutines launched later on this instance do not run,
     * so the helper should not be reused.
     */
    fun dispose() {
        callback = null
        coroutineScope.coroutineContext.cancel()
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }

    fun setCallback(callback: SkuListener) {
        this.callback = callback
    }

    companion object {
        /**
         * Counts registrations across all activities, so the receiver is registered once and
         * removed when the last activity unregisters.
         */
        private var activeCount = 0

        @JvmStatic
        fun registerPurchaseReceiver(activity: Activity, onPurchaseStateChangedListener: FragmentSearchBinding) {
            // The listener is replaced on every call, so the most recent registrant receives
            // broadcasts.
            val purchaseReceiver = PurchaseReceiver.getInstance()
                .setListener(onPurchaseStateChangedListener)
            // Registers the receiver only on the first registration, so it is never added twice.
            if (activeCount <= 0) {
                val filter = IntentFilter()
                filter.addAction("com.pelmetro.callfilter.legacy_purchase_verify_finished")
                LocalBroadcastManager.getInstance(activity.applicationContext).registerReceiver(purchaseReceiver, filter)
            }
            activeCount++
        }

        @JvmStatic
        fun unregisterPurchaseReceiver(activity: Activity) {
            activeCount--
            if (activeCount <= 0) {
                val purchaseReceiver = PurchaseReceiver.getInstance()
                LocalBroadcastManager.getInstance(activity.applicationContext).unregisterReceiver(purchaseReceiver)
                // Clears the listener so the shared receiver keeps no reference to the last
                // registrant.
                PurchaseReceiver.getInstance().setListener(null)
            }
        }
    }
}
