/*
 * Stand-in for the Vpon SDK's native ad (named Pelvarix in the copied SDK code), which no registry here serves.
 * Ad networks are not rebuilt: each load answers "no fill", on the main thread, without network.
 */
package com.pelvarix.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PelvarixNativeAd {

    public interface LoadListener {
        void onNoFill(PelvarixNativeAd ad);
    }

    public PelvarixNativeAd(Context context, String adUnitId) {
    }

    public void loadAd(final LoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoFill(this));
    }
}
