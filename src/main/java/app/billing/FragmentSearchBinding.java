package app.billing;

/**
 * Told the results that the purchase-verification broadcast carries.
 */
public interface FragmentSearchBinding {
    /**
     * Legacy result first, subscription second, the reverse of BillingListener.
     */
    void onPurchaseResult(PurchaseState legacyResult, PurchaseState subscribeResult);
}
