/*
 * Binds the history title row's text view from the inflated item by resource id and clears it
 * again in unbind. The lookup is required, so a layout without that id fails when the binding is
 * built. Unbind works once; a second call throws because the target reference is dropped first.
 */
package com.pelmetro.callfilter.ui.record;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmetro.callfilter.R;

public final class CallFilterMainFragment$BlockHistoryTitleViewHolder_ViewBinding implements Unbinder {
  public CallFilterMainFragment.BlockHistoryTitleViewHolder target;

  public CallFilterMainFragment$BlockHistoryTitleViewHolder_ViewBinding(CallFilterMainFragment.BlockHistoryTitleViewHolder target,
      View source) {
    this.target = target;

    target.titleTv = Utils.findRequiredViewAsType(source, R.id.left_text, "field 'titleTv'", TextView.class);
  }

  @Override
  public void unbind() {
    CallFilterMainFragment.BlockHistoryTitleViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
  }
}
