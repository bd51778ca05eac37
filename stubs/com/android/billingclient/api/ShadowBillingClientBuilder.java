/*
 * Robolectric shadow (registered in src/test/resources/robolectric.properties) that hands out
 * PlayBillingStandIn, the stand-in for the Play billing service, instead of the library's client,
 * which would look for a Play Store that is not there.
 */
package com.android.billingclient.api;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.android.billingclient.api.BillingClient$Builder")
public class ShadowBillingClientBuilder {

    @Implementation
    protected BillingClient build() {
        // No context or listener check, unlike the library's build, which throws without them.
        return new PlayBillingStandIn();
    }
}
