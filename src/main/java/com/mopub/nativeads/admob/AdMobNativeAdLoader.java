/*
 * Fetches one native ad from Google AdMob on each fetchAd call and forwards the result to an
 * AdMobNativeAdListener. Each call randomly asks for either an app install ad or a content ad. Set
 * the ad unit and listener before calling fetchAd. Callbacks read the listener field when they
 * fire, so results are dropped while it is null.
 */
package com.mopub.nativeads.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdMobNativeAdLoader {
    
    private Context context;
    private String adUnit;
    private AdMobNativeAdListener nativeAdListener;

    public AdMobNativeAdLoader(Context context) {
        this.context = context;
    }    
    
    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }
    
    public void setNativeAdListener(AdMobNativeAdListener listener) {
        nativeAdListener = listener;
    }
    
    public void fetchAd() {
        int adType = chooseAdType();
        AdLoader.Builder builder = new AdLoader.Builder(context, adUnit);
        
        // Only the loaded-listener for the randomly chosen format is registered, so each request
        // asks for just one format.
        if (adType == 1) {
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd appInstall) {
                    if (nativeAdListener != null) {
                        nativeAdListener.onNativeAppInstallAdFetched(appInstall);                        
                    }                    
                }
            });
        } else {
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

                @Override
                public void onContentAdLoaded(NativeContentAd content) {
                    if (nativeAdListener != null) {
                        nativeAdListener.onNativeContentAdFetched(content);                        
                    }
                    
                }
            });
        }        
        
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int statusCode) {
                if (nativeAdListener != null) {
                    // The int status code is not mapped, so every load failure reaches the
                    // listener as UNKNOWN.
                    nativeAdListener.onAdFetchFailed(AdMobErrorCode.UNKNOWN);
                }
            }
        });
        
        // Each call builds a new AdLoader and a plain AdRequest, so repeated calls start separate
        // loads.
        builder.build().loadAd(new AdRequest.Builder().build());        
    }
    
    // Randomly picks an app install ad (1) or a content ad (2) with equal chance.
    private int chooseAdType() {
        double d = Math.random() * 100;
        
        // Math.random is in [0,1), so d lies in [0,100), and the cast truncates before comparing:
        // 37.8 becomes 37 and gives 1, while 72.1 becomes 72 and gives 2.
        return (int) d < 50? 1 : 2;
    }

}
