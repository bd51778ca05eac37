/*
 * Stand-in for the ad SDK's customised MoPub adapter for Facebook Audience Network: the served adapter
 * (com.mopub.mediation:facebookaudiencenetwork) has no FacebookStaticNativeAd. The renderers tell Facebook ads apart
 * by this type and register its Facebook native ad on their views; ad networks are not rebuilt, so nothing
 * creates one.
 */
package com.mopub.nativeads;

import com.facebook.ads.NativeAd;

public class FacebookNative {

    public abstract static class FacebookStaticNativeAd extends StaticNativeAd {
        public abstract NativeAd getNativeAd();
    }
}
