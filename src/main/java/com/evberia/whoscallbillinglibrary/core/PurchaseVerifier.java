/*
 * Turns the billing helper's callbacks into calls on one PurchaseListener. The constructor builds
 * an IabHelper whose BillingListener forwards each billing event, with its arguments unchanged, to
 * a single listener method. connect opens the helper's connection, verify asks the helper to check
 * all purchase states, and disconnect disposes the helper. Every outcome arrives only through the
 * listener; no method returns a result.
 */
package com.evberia.whoscallbillinglibrary.core;

import android.content.Context;

import app.billing.BillingListener;
import app.billing.IabHelper;
import app.billing.PurchaseState;

/**
 * Verifies the purchases through IabHelper and reports to its listener.
 */
public class PurchaseVerifier {
    private final IabHelper helper;

    public PurchaseVerifier(Context context, final PurchaseListener listener) {
        helper = new IabHelper(context, new BillingListener() {
            @Override
            public void onAlreadyPurchased(PurchaseState state) {
                // A purchase the helper already holds is handed on as onPurchased, and a restored
                // subscription history is handed on as onRestored.
                listener.onPurchased(state);
            }

            @Override
            public void onAllPurchaseStateVerified(PurchaseState subscribeState, PurchaseState legacyState) {
                // The subscription state comes first and the legacy state second, in the same
                // order the helper reports them.
                listener.onVerified(subscribeState, legacyState);
            }

            @Override
            public void onPurchaseInvalid(String sku) {
                listener.onError(sku);
            }

            @Override
            public void onPurchaseValid(String sku, String itemType, long purchaseTime) {
                listener.onSuccess(sku, itemType, purchaseTime);
            }

            @Override
            public void onSubscribeHistoryVerified(PurchaseState state) {
                listener.onRestored(state);
            }
        });
    }

    /**
     * Opens the billing connection; verify needs it to be ready.
     */
    public void connect(boolean autoReconnect) {
        helper.ensureConnected();
    }

    /**
     * Checks the subscriptions and the managed items; the result reaches onVerified.
     */
    public void verify(Object tag) {
        helper.verifyAllPurchaseState();
    }

    public void disconnect() {
        helper.dispose();
    }

    public interface PurchaseListener {
        /**
         * Receives, in order, the sku, the item type and the purchase time of a valid purchase. An
         * invalid purchase goes to onError with its sku instead.
         */
        void onSuccess(String products, String token, long after);

        void onError(String error);

        void onVerified(PurchaseState subscribeResult, PurchaseState result);

        void onPurchased(PurchaseState legacyResult);

        void onRestored(PurchaseState legacyResult);
    }
}
