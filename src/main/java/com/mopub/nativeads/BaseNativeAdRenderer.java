package com.mopub.nativeads;

/**
 * Base of the ad SDK's renderers for MoPub static native ads: a renderer tells the slot that hosts the ad when the
 * user closes it.
 */
public abstract class BaseNativeAdRenderer implements MoPubAdRenderer<StaticNativeAd> {

    public interface AdCustomActionListener {
        void onAdClosed();
    }

    protected AdCustomActionListener adListener;

    public void setAdCustomActionListener(AdCustomActionListener listener) {
        adListener = listener;
    }
}
