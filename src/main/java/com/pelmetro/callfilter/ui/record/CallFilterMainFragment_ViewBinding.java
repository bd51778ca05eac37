/*
 * Assigns the fragment's recycler view from the inflated page layout and clears it in unbind.
 * ButterKnife.bind in onCreateView returns this binding. The fragment keeps it and unbinds it once
 * in onDestroyView, and a second unbind throws.
 */
package com.pelmetro.callfilter.ui.record;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmetro.callfilter.R;

public class CallFilterMainFragment_ViewBinding implements Unbinder {
  public CallFilterMainFragment target;

  public CallFilterMainFragment_ViewBinding(CallFilterMainFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycker_view_container, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CallFilterMainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
