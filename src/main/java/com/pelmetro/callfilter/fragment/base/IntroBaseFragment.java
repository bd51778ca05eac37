/*
 * Builds one intro page, choosing the layout by whether the device shows a software navigation
 * bar. Subclasses supply the title and subtitle resources and inflate their own images into the
 * page's image container. Every onStart reports the page's starting visibility through
 * onVisibilityChanged.
 */
package com.pelmetro.callfilter.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.callback.FragmentVisibilityListener;
import com.pelmetro.callfilter.util.ActivityUtils;

/**
 * 인트로 fragment 기본
 */
public abstract class IntroBaseFragment extends CallDefenderBaseFragment
        implements FragmentVisibilityListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = R.layout.intro_viewpager_item_with_hardware_nav;
        // Devices with software navigation get the layout made for them; all others keep the
        // hardware-navigation layout.
        if (ActivityUtils.hasSoftwareNavBar(getActivity())) {
            // 소프트웨어 nav가 있을 때의 레이아웃 사용
            layoutId = R.layout.intro_viewpager_item_with_software_nav;
        }
        ViewGroup rootView = (ViewGroup) inflater.inflate(layoutId, container, false);
        // Subclasses add their images to the image container of the chosen layout.
        inflateImages(inflater, ((ViewGroup)rootView.findViewById(R.id.image_container)));
        ((TextView) rootView.findViewById(R.id.intro_primary_title)).setText(getTitleRes());
        ((TextView) rootView.findViewById(R.id.intro_secondary_title)).setText(getSubtitleRes());

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Whether the page starts visible is decided by the subclass and reported again on each
        // start.
        onVisibilityChanged(shouldShowOnStart());
    }

    protected abstract int getTitleRes();
    protected abstract void inflateImages(LayoutInflater inflater, ViewGroup container);
    protected abstract int getSubtitleRes();
    protected abstract boolean shouldShowOnStart();
}
