package com.pelmetro.callfilter.fragment.base;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.ads.AdConfig;
import app.ads.AdUnit;
import base.BaseFragment;

/**
 * A page with a banner slot at the foot of its content: initBanner adds the slot to the page's
 * container, and base.BaseFragment loads the list ad into it while the page is started (for users
 * who are not paid; an ad that does not come leaves the slot hidden).
 */
public class AdsBaseFragment extends BaseFragment {
    private ViewGroup bannerSlot = null;

    /**
     * Called from onCreateView with the page's root container; the slot goes after the content.
     */
    public void initBanner(ViewGroup container) {
        // With no container there is no slot, and getAdUnitId returns null.
        if (container == null) {
            return;
        }
        FrameLayout slot = new FrameLayout(container.getContext());
        container.addView(slot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        bannerSlot = slot;
    }

    @Override
    public ViewGroup getAdView() {
        return bannerSlot;
    }

    @Override
    public String getAdUnitId() {
        // No ad unit while there is no slot to hold the ad.
        return bannerSlot == null ? null : AdConfig.INSTANCE.getAdUnitId(AdUnit.ListAd.INSTANCE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the slot with its view, so no ad goes into a view that is gone.
        bannerSlot = null;
    }
}
