/*
 * Looks up the default-app row's description and button views in the inflated item, stores them on
 * the holder, and nulls both in unbind. Each lookup is required, so a missing id fails when the
 * binding is built. The target is cleared before the fields, so a second unbind throws instead of
 * running twice.
 */
package com.pelmetro.callfilter.ui.record;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmetro.callfilter.R;

public final class CallFilterMainFragment$DefaultAppSettingHolder_ViewBinding implements Unbinder {
  public CallFilterMainFragment.DefaultAppSettingHolder target;

  public CallFilterMainFragment$DefaultAppSettingHolder_ViewBinding(
      CallFilterMainFragment.DefaultAppSettingHolder target, View source) {
    this.target = target;

    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_default_app_desc, "field 'tvDesc'", TextView.class);
    target.btnSetDefaultApp = Utils.findRequiredViewAsType(source, R.id.btn_set_default_app, "field 'btnSetDefaultApp'", TextView.class);
  }

  @Override
  public void unbind() {
    CallFilterMainFragment.DefaultAppSettingHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDesc = null;
    target.btnSetDefaultApp = null;
  }
}
