/*
 * Stand-in for the static native ad of Vpon's MoPub adapter, which no registry here serves: it loads its Vpon
 * native ad (the stand-in answers "no fill") and reports the result to MoPub's listener.
 */
package com.mopub.nativeads.vpon;

import android.content.Context;

import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.ImpressionTracker;
import com.mopub.nativeads.NativeClickHandler;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.StaticNativeAd;
import com.pelvarix.ads.PelvarixNativeAd;

public class VponStaticNativeAd extends StaticNativeAd {
    private final PelvarixNativeAd nativeAd;
    private final CustomEventNative.CustomEventNativeListener listener;

    public VponStaticNativeAd(Context context, PelvarixNativeAd nativeAd, boolean testAd,
                              CustomEventNative.CustomEventNativeListener listener,
                              ImpressionTracker impressionTracker, NativeClickHandler nativeClickHandler) {
        this.nativeAd = nativeAd;
        this.listener = listener;
    }

    public void loadAd() {
        // Any answer, even a loaded ad, is reported as no fill.
        nativeAd.loadAd(ad -> listener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL));
    }
}
