package com.mopub.nativeads;

import android.view.View;

import com.evberia.adsdk.R;

/**
 * Base of the ad SDK's renderers for MoPub static native ads: a renderer tells the slot that hosts the ad when the
 * user closes it.
 */
public abstract class BaseNativeAdRenderer implements MoPubAdRenderer<StaticNativeAd> {

    public interface AdCustomActionListener {
        void onAdClosed();
    }

    /**
     * Null until setAdCustomActionListener is called.
     */
    protected AdCustomActionListener adListener;

    public void setAdCustomActionListener(AdCustomActionListener listener) {
        adListener = listener;
    }

    /**
     * On a view reused after an AdMob ad, whose inflated layout is kept under the vs_admob tag,
     * hides that layout and shows the given generic cards again.
     */
    protected static void showGenericLayout(View mainView, int... cardIds) {
        Object admobView = mainView.getTag(R.id.vs_admob);
        // Only when the tag holds a view, that is, after an AdMob ad; otherwise the cards are left
        // as they are.
        if (admobView instanceof View) {
            ((View) admobView).setVisibility(View.GONE);
            for (int cardId : cardIds) {
                View card = mainView.findViewById(cardId);
                // Ids missing from this layout are skipped.
                if (card != null) {
                    card.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shows the main image again and hides the video of an earlier Facebook ad; the Facebook
     * branch switches back to a MediaView when needed.
     */
    protected static void restoreMainImage(StaticNativeViewHolder holder) {
        // Holder fields can be null for layouts without that view.
        if (holder.mainImageView != null) {
            holder.mainImageView.setVisibility(View.VISIBLE);
        }
        // Looked up under the main view; a layout without v_video is left alone.
        View previousVideo = holder.mainView.findViewById(R.id.v_video);
        if (previousVideo != null) {
            previousVideo.setVisibility(View.GONE);
        }
    }
}
