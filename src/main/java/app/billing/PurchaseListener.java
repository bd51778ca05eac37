package app.billing;

/**
 * Told the product id of a subscription that a purchase flow has bought.
 */
public interface PurchaseListener {
    void onPurchaseComplete(String productId);
}
