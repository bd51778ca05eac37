/*
 * Stores the promo row's title view on its holder when the binding is built and clears it in
 * unbind. The lookup is required, so a missing id fails at construction, and a second unbind
 * throws because the target was already set to null.
 */
package com.pelmetro.callfilter.ui.record;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmetro.callfilter.R;

public final class CallFilterMainFragment$PromoViewHolder_ViewBinding implements Unbinder {
  public CallFilterMainFragment.PromoViewHolder target;

  public CallFilterMainFragment$PromoViewHolder_ViewBinding(CallFilterMainFragment.PromoViewHolder target,
      View source) {
    this.target = target;

    target.tvPromTtitle = Utils.findRequiredViewAsType(source, R.id.tv_promo_hint_title, "field 'tvPromTtitle'", TextView.class);
  }

  @Override
  public void unbind() {
    CallFilterMainFragment.PromoViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPromTtitle = null;
  }
}
