/*
 * Fills CallFilterMaskView.mTipView with the required tip_view found under source, and unbind
 * clears it again. unbind may run only once, because a second call finds target already null and
 * throws.
 */
package com.pelmetro.callfilter.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmetro.callfilter.R;

public class CallFilterMaskView_ViewBinding implements Unbinder {
  public CallFilterMaskView target;

  public CallFilterMaskView_ViewBinding(CallFilterMaskView target, View source) {
    this.target = target;

    target.mTipView = Utils.findRequiredViewAsType(source, R.id.tip_view, "field 'mTipView'", TipView.class);
  }

  @Override
  public void unbind() {
    CallFilterMaskView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTipView = null;
  }
}
