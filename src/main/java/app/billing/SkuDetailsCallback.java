/*
 * Single-method callback that hands a list of Play Billing SkuDetails to its receiver.
 */
package app.billing;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface SkuDetailsCallback {
    void onSkuDetails(List<SkuDetails> skuDetails);
}
