/*
 * Stand-in for the Google Play billing service (Play Store), which no run here can reach. The
 * billing library's client is replaced by this one through ShadowBillingClientBuilder, so it
 * serves the tests and anything else run in Robolectric. It connects at once and answers as a
 * store with no purchases: every check comes out unpaid, and it offers no products and cannot buy.
 * Only a test's own call to setPurchase records a purchase (clearPurchases removes them).
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayBillingStandIn extends BillingClient {
    private static final Map<String, Purchase> purchases = new LinkedHashMap<>();
    private static final Map<String, String> purchaseTypes = new LinkedHashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    /** Records a purchased (PURCHASED state) item of type "subs" or "inapp". For tests only. */
    public static synchronized void setPurchase(String sku, String itemType, long purchaseTime, boolean acknowledged) {
        try {
            JSONObject json = new JSONObject()
                    .put("productId", sku)
                    .put("purchaseState", 0)
                    .put("purchaseTime", purchaseTime)
                    .put("purchaseToken", "token-" + sku)
                    .put("acknowledged", acknowledged);
            purchases.put(sku, new Purchase(json.toString(), ""));
            purchaseTypes.put(sku, itemType);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Forgets every purchase. For tests only. */
    public static synchronized void clearPurchases() {
        purchases.clear();
        purchaseTypes.clear();
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        main.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public int getConnectionState() {
        return ready ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }

    @Override
    public void endConnection() {
        ready = false;
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
        }
        List<Purchase> found = new ArrayList<>();
        synchronized (PlayBillingStandIn.class) {
            for (Map.Entry<String, Purchase> entry : purchases.entrySet()) {
                if (skuType.equals(purchaseTypes.get(entry.getKey()))) {
                    found.add(entry.getValue());
                }
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), found);
    }

    @Override
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        Purchase.PurchasesResult answer = queryPurchases(skuType);
        main.post(() -> listener.onQueryPurchasesResponse(answer.getBillingResult(),
                answer.getPurchasesList() == null ? Collections.emptyList() : answer.getPurchasesList()));
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        main.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), new ArrayList<>()));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return result(BillingResponseCode.ITEM_UNAVAILABLE);
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        // Answers OK without marking the stored purchase acknowledged, unlike Play, which records
        // the acknowledgement on the store.
        main.post(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        // Every feature is reported unsupported, whatever the name; the library asks the Play
        // Store.
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        // Answers ITEM_NOT_OWNED even for a purchase recorded by setPurchase, which stays
        // recorded; Play consumes an owned item.
        main.post(() -> listener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED), params.getPurchaseToken()));
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params,
                                                  PriceChangeConfirmationListener listener) {
        main.post(() -> listener.onPriceChangeConfirmationResult(result(BillingResponseCode.FEATURE_NOT_SUPPORTED)));
    }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        // The history is always empty, even for items recorded by setPurchase; Play returns the
        // user's past purchases.
        main.post(() -> listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), new ArrayList<>()));
    }
}
