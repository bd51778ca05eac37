package app.ads;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Keeps the native ad on screen in the ad test activity, so that the next one, or the end of the activity,
 * destroys it.
 */
public final class NativeAdHolder {
    /**
     * Static, so it outlives the activity; setNativeAd only swaps the reference and leaves
     * destroying the old ad to the caller.
     */
    private static UnifiedNativeAd nativeAd;

    private NativeAdHolder() {
    }

    public static UnifiedNativeAd getNativeAd() {
        return nativeAd;
    }

    public static void setNativeAd(UnifiedNativeAd ad) {
        nativeAd = ad;
    }
}
