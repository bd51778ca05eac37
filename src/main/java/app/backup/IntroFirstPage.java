/*
 * Supplies the fixed title strings and image layout for a static intro page; it only records
 * whether it is selected and reports that through shouldAnimate, and it starts no animation
 * itself.
 */
package app.backup;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pelmetro.callfilter.R;

import app.intro.IntroPageFragment;

public class IntroFirstPage extends IntroPageFragment {

    public boolean pageSelected = false;

    public IntroFirstPage() {

    }

    @Override
    public int getPrimaryTitleRes() {
        return R.string.intro_first_page_primary_title;
    }

    @Override
    public int getSecondaryTitleRes() {
        return R.string.intro_first_page_secondary_title;
    }

    @Override
    public void populateImageContainer(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is true, so the inflated content goes straight into the container the base
        // class passes in.
        inflater.inflate(R.layout.intro_first_page_inner_content_layout, container, true);
    }

    @Override
    public boolean shouldAnimate() {
        return pageSelected;
    }

    @Override
    public void setPageSelected(boolean pageSelected) {
        this.pageSelected = pageSelected;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
