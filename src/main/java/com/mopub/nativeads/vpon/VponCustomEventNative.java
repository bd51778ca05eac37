/*
 * Loads a native ad through PelvarixNativeAd, using the channel id stored under adUnitID in the
 * server extras. It wraps that ad in a VponStaticNativeAd with a new impression tracker and click
 * handler, then starts the load. If the id is missing, the listener gets a configuration error at
 * once and no ad is created.
 */
package com.mopub.nativeads.vpon;

import android.content.Context;

import com.mopub.nativeads.BaseCustomEventNative;
import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.ImpressionTracker;
import com.mopub.nativeads.NativeClickHandler;
import com.mopub.nativeads.NativeErrorCode;
import com.pelvarix.ads.PelvarixNativeAd;

import java.util.Map;

public class VponCustomEventNative extends BaseCustomEventNative {
    private static final String LOG_TAG = VponCustomEventNative.class.getSimpleName();

    @Override
    protected void loadNativeAd(
            final Context context,
            final CustomEventNative.CustomEventNativeListener customEventNativeListener,
            final Map<String, Object> localExtras,
            final Map<String, String> serverExtras) {
        // This is computed from the same server extras before the id check, and its result is used
        // only as an argument to VponStaticNativeAd.
        boolean isValidChannelId = isValidUsingTestAdSource(serverExtras);
        if (hasAdUnitId(serverExtras)) {
            String channelId = serverExtras.get("adUnitID");
            
            PelvarixNativeAd nativeAd = new PelvarixNativeAd(context, channelId);
            VponStaticNativeAd vponStaticNativeAd = new VponStaticNativeAd(context, nativeAd, isValidChannelId, customEventNativeListener, new ImpressionTracker(context), new NativeClickHandler(context));
            vponStaticNativeAd.loadAd();
        } else {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
        }
    }

    private boolean hasAdUnitId(Map<String, String> serverExtras) {
        String channelId = serverExtras.get("adUnitID");
        // Null and empty strings both count as missing, so an empty adUnitID leads to the
        // configuration error.
        return (channelId != null && channelId.length() > 0);
    }

}
