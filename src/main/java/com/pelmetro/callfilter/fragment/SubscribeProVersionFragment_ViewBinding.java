/*
 * Binds SubscribeProVersionFragment's seven views for ButterKnife. The constructor finds each view
 * by id in the inflated layout, checks its type and stores it in the matching field. unbind resets
 * every field to null. findRequiredViewAsType throws on a missing view or a wrong type, so the
 * layout must keep all seven ids.
 */
package com.pelmetro.callfilter.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.pelmetro.callfilter.R;

import butterknife.internal.Utils;

public class SubscribeProVersionFragment_ViewBinding implements Unbinder {
  public SubscribeProVersionFragment target;

  public SubscribeProVersionFragment_ViewBinding(SubscribeProVersionFragment target, View source) {
    this.target = target;

    target.mBackBtn = Utils.findRequiredViewAsType(source, R.id.imgbtn_back, "field 'mBackBtn'", ImageButton.class);
    target.mBannerTitle = Utils.findRequiredViewAsType(source, R.id.subscribe_banner_title, "field 'mBannerTitle'", TextView.class);
    // onCreateView uses this field right after binding, so listview must resolve to a
    // RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mRecyclerView'", RecyclerView.class);
    target.mSubMonthView = Utils.findRequiredViewAsType(source, R.id.cl_sub_month, "field 'mSubMonthView'", ConstraintLayout.class);
    target.mSubYearView = Utils.findRequiredViewAsType(source, R.id.cl_sub_year, "field 'mSubYearView'", ConstraintLayout.class);
    target.mPriceMonthView = Utils.findRequiredViewAsType(source, R.id.tv_price_month_plan, "field 'mPriceMonthView'", TextView.class);
    target.mPriceYearPerMonthView = Utils.findRequiredViewAsType(source, R.id.tv_price_year_plan_per_month, "field 'mPriceYearPerMonthView'", TextView.class);
  }

  @Override
  public void unbind() {
    SubscribeProVersionFragment target = this.target;
    // Unbinding twice throws, because the first call already cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackBtn = null;
    target.mBannerTitle = null;
    target.mRecyclerView = null;
    target.mSubMonthView = null;
    target.mSubYearView = null;
    target.mPriceMonthView = null;
    target.mPriceYearPerMonthView = null;
  }
}
