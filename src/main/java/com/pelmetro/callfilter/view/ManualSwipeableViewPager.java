/*
 * A ViewPager whose paging by touch can be switched off through setViewPagerSwipeable, while
 * setting pages from code still works.
 */
package com.pelmetro.callfilter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ManualSwipeableViewPager extends ViewPager {

    public boolean swipeEnabled = true;

    public ManualSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Disable swiping by returning false
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false without asking the superclass lets touches pass to the page's children,
        // so controls inside a page keep working while paging is off.
        if (swipeEnabled) {
            return super.onInterceptTouchEvent(ev);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    public void setViewPagerSwipeable(boolean enable) {
        swipeEnabled = enable;
    }
}
