/*
 * Shows fixed title and subtitle strings and inflates one static content layout into the inner
 * container, with no animation. shouldShowOnStart reports the flag last passed to setPageActive,
 * which is false until that method is first called.
 */
package com.pelmetro.callfilter.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.fragment.base.IntroBaseFragment;

public class IntroFirstPageFragment extends IntroBaseFragment {
    boolean pageActive = false;

    @Override
    protected int getTitleRes() {
        return R.string.intro_first_page_primary_title;
    }

    @Override
    protected int getSubtitleRes() {
        return R.string.intro_first_page_secondary_title;
    }


    @Override
    public void onStop() {
        // There is no animation here, so nothing needs to be stopped beyond the base class.
        super.onStop();
    }

    @Override
    protected void inflateImages(LayoutInflater inflater, ViewGroup inner) {
        inflater.inflate(R.layout.intro_first_page_inner_content_layout,inner, true);
    }

    @Override
    protected boolean shouldShowOnStart() {
        return pageActive;
    }

    @Override
    public void setPageActive(boolean active) {
        pageActive = active;
    }
}
