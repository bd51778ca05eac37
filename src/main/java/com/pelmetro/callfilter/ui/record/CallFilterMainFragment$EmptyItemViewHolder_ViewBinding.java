/*
 * Fills the empty-row holder's text field from the inflated view and clears it in unbind. The
 * lookup is required, so a layout without that id fails when the binding is built, and unbind can
 * run only once before it throws.
 */
package com.pelmetro.callfilter.ui.record;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmetro.callfilter.R;

public final class CallFilterMainFragment$EmptyItemViewHolder_ViewBinding implements Unbinder {
  public CallFilterMainFragment.EmptyItemViewHolder target;

  public CallFilterMainFragment$EmptyItemViewHolder_ViewBinding(
      CallFilterMainFragment.EmptyItemViewHolder target, View source) {
    this.target = target;

    target.emptyTv = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyTv'", TextView.class);
  }

  @Override
  public void unbind() {
    CallFilterMainFragment.EmptyItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyTv = null;
  }
}
