package com.mopub.nativeads.admob;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * You should extend this class to receive native ads from Google AdMob. An instance of a
 * subclass of this class can be passed to AdMobNativeAdLoader via
 * {@link AdMobNativeAdLoader#setNativeAdListener(AdMobNativeAdListener)} method.
 */
public abstract class AdMobNativeAdListener {

    /**
     * Called when a native app install ad has been fetched.
     *
     * @param nativeAppInstallAd The fetched ad.
     */
    public void onNativeAppInstallAdFetched(NativeAppInstallAd nativeAppInstallAd) {}

    /**
     * Called when a native content ad has been fetched.
     *
     * @param nativeContentAd The fetched ad.
     */
    public void onNativeContentAdFetched(NativeContentAd nativeContentAd) {}

    /**
     * Called when an ad fails to load.
     *
     * @param errorCode An error code describing the failure.
     */
    public void onAdFetchFailed(AdMobErrorCode errorCode) {}

}
