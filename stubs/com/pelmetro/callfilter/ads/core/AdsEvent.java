/*
 * Part of the stand-in for the offer wall's ad network (Tapjoy, with Flurry videos), which is not
 * rebuilt: what the network reports to AdsManager's listeners.
 */
package com.pelmetro.callfilter.ads.core;

public enum AdsEvent {
    CONNECT_TAPJOY_SUCCESS,
    CONNECT_TAPJOY_FAIL,
    GET_BALANCE_SUCCESS,
    GET_BALANCE_FAIL
}
