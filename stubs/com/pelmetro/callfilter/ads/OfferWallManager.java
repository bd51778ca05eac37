/*
 * Stand-in for the offer wall (Tapjoy rewards, Tapjoy and Flurry reward videos), whose ad networks
 * are not rebuilt. It has no offers: every request to show one reports REQUEST_ADS_FAIL to the
 * listeners, on the main thread, without network.
 */
package com.pelmetro.callfilter.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pelmetro.callfilter.ads.core.AdsData;

import java.util.ArrayList;
import java.util.List;

public class OfferWallManager {

    public enum Event {
        REQUEST_ADS_FAIL,
        PLAY_TAPJOY_VIDEO_FINISHED,
        PLAY_FLURRY_VIDEO_FINISHED
    }

    public interface Listener {
        void onOfferWallEvent(Event event, AdsData ad);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<Listener>();
    private boolean destroyed = false;

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Asks for a reward offer: there is none. */
    public void showReward(Activity activity) {
        noOffer();
    }

    /** Asks for a reward video: there is none. */
    public void playVideo(Activity activity) {
        noOffer();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void destroy() {
        destroyed = true;
        listeners.clear();
    }

    private void noOffer() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                for (Listener listener : new ArrayList<Listener>(listeners)) {
                    listener.onOfferWallEvent(Event.REQUEST_ADS_FAIL, null);
                }
            }
        });
    }
}
