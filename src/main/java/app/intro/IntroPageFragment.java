/*
 * Base class for intro pager pages. It builds a shared layout and lets subclasses supply the
 * images, the two title strings and whether the page animates when it starts.
 */
package app.intro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.callfilter.R;

import app.compat.AppUtils;

import base.BaseFragment;
import pager.PageSelectable;

public abstract class IntroPageFragment extends BaseFragment implements PageSelectable {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        final View v;

        // The layout variant depends on whether the device shows a software navigation bar. Both
        // variants need a ViewGroup root containing image_container and both title views, or the
        // casts and lookups below fail.
        if (AppUtils.hasSoftNavigationBarCompat(context)) {
            v = inflater.inflate(
                    R.layout.intro_viewpager_item_with_software_nav,
                    container,
                    false
            );
        } else {
            v = inflater.inflate(
                    R.layout.intro_viewpager_item_with_hardware_nav,
                    container,
                    false
            );
        }

        ViewGroup root = (ViewGroup) v;

        populateImageContainer(inflater, (ViewGroup) root.findViewById(R.id.image_container));

        ((TextView) root.findViewById(R.id.intro_primary_title)).setText(getPrimaryTitleRes());
        ((TextView) root.findViewById(R.id.intro_secondary_title)).setText(getSecondaryTitleRes());

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so returning to the page applies the subclass's animation choice
        // again.
        setPageSelected(shouldAnimate());
    }

    public abstract void populateImageContainer(LayoutInflater inflater, ViewGroup root);

    public abstract boolean shouldAnimate();

    public abstract int getPrimaryTitleRes();

    public abstract int getSecondaryTitleRes();
}
