/*
 * Stand-in for the offer wall's ad network connection (Tapjoy: the user's coin balance), which is
 * not rebuilt. It never connects: start reports CONNECT_TAPJOY_FAIL and each balance request
 * GET_BALANCE_FAIL, on the main thread, without network.
 */
package com.pelmetro.callfilter.ads.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdsManager {

    public interface AdsListener {
        /** extras carry "extra_currency" (the balance) with GET_BALANCE_SUCCESS. */
        void onAdsEvent(AdsEvent event, AdsData adData, Bundle extras);
    }

    private static AdsManager instance = null;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdsListener> listeners = new ArrayList<AdsListener>();
    private boolean started = false;

    public static synchronized AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    public void addListener(AdsListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AdsListener listener) {
        listeners.remove(listener);
    }

    /** Tries to connect: the stand-in's network is never there. */
    public void start() {
        started = true;
        post(AdsEvent.CONNECT_TAPJOY_FAIL);
    }

    public void stop() {
        started = false;
    }

    public boolean isConnected() {
        return false;
    }

    public void requestBalance() {
        post(AdsEvent.GET_BALANCE_FAIL);
    }

    private void post(final AdsEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (AdsListener listener : new ArrayList<AdsListener>(listeners)) {
                    listener.onAdsEvent(event, null, new Bundle());
                }
            }
        });
    }
}
