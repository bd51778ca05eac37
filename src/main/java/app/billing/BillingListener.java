/*
 * Callbacks about purchase checks: each method reports either a PurchaseState or the sku, item
 * type and purchase time of a checked purchase.
 */
package app.billing;

/**
 * Results of IabHelper's purchase checks.
 */
public interface BillingListener {
    void onAlreadyPurchased(PurchaseState state);

    void onAllPurchaseStateVerified(PurchaseState subscribeState, PurchaseState legacyState);

    void onPurchaseInvalid(String sku);

    void onPurchaseValid(String sku, String itemType, long purchaseTime);

    void onSubscribeHistoryVerified(PurchaseState state);
}
