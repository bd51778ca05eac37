package com.mopub.nativeads.admob;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.StaticNativeAd;

import java.util.Map;

/**
 * The ad SDK's MoPub custom event for AdMob native ads (MoPub creates it by class name): it loads an app install or
 * content ad through {@link AdMobNativeAdLoader} for the "adUnitID" of the server extras.
 */
public class AdMobCustomEvent extends CustomEventNative {

    @Override
    protected void loadNativeAd(Context context, final CustomEventNativeListener listener,
                                Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // A missing or empty id fails as a configuration error before any request.
        String adUnitId = serverExtras.get("adUnitID");
        if (adUnitId == null || adUnitId.isEmpty()) {
            listener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        AdMobNativeAdLoader loader = new AdMobNativeAdLoader(context);
        loader.setAdUnit(adUnitId);
        loader.setNativeAdListener(new AdMobNativeAdListener() {
            @Override
            public void onNativeAppInstallAdFetched(NativeAppInstallAd nativeAppInstallAd) {
                // Both ad kinds load as the same MoPub type; renderers tell them apart by which
                // getter returns non-null.
                listener.onNativeAdLoaded(new AdMobStaticNativeAd(nativeAppInstallAd));
            }

            @Override
            public void onNativeContentAdFetched(NativeContentAd nativeContentAd) {
                listener.onNativeAdLoaded(new AdMobStaticNativeAd(nativeContentAd));
            }

            @Override
            public void onAdFetchFailed(AdMobErrorCode errorCode) {
                // Every AdMob error is reported as no fill; the AdMob code is not passed on.
                listener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
            }
        });
        // The listener is set before fetchAd, so every result has somewhere to go.
        loader.fetchAd();
    }

    /**
     * An AdMob content or app install ad as a MoPub static native ad; the renderers show it in the AdMob views.
     */
    public static class AdMobStaticNativeAd extends StaticNativeAd {
        /**
         * Each constructor sets one ad and leaves the other null, so at most one is set.
         */
        private final NativeContentAd nativeContentAd;
        private final NativeAppInstallAd nativeAppInstallAd;

        public AdMobStaticNativeAd(NativeContentAd ad) {
            nativeContentAd = ad;
            nativeAppInstallAd = null;
        }

        public AdMobStaticNativeAd(NativeAppInstallAd ad) {
            nativeContentAd = null;
            nativeAppInstallAd = ad;
        }

        public NativeContentAd getNativeContentAd() {
            return nativeContentAd;
        }

        public NativeAppInstallAd getNativeAppInstallAd() {
            return nativeAppInstallAd;
        }

        @Override
        public void destroy() {
            // Only the ad that is set is destroyed; the other field is null.
            super.destroy();
            if (nativeContentAd != null) nativeContentAd.destroy();
            if (nativeAppInstallAd != null) nativeAppInstallAd.destroy();
        }
    }
}
