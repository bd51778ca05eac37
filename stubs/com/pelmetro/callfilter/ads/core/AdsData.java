/*
 * Part of the stand-in for the offer wall's ad network (Tapjoy, with Flurry videos), which is not
 * rebuilt: the offer an event is about. The stand-in has no offers, so its events carry none.
 */
package com.pelmetro.callfilter.ads.core;

public class AdsData {
    /** The network that served the offer, e.g. "tapjoy" or "flurry". */
    public final String network;

    public AdsData(String network) {
        this.network = network;
    }
}
