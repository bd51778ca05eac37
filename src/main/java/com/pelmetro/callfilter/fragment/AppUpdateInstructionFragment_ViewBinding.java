/*
 * Binds the update fragment's four views for ButterKnife. The constructor looks each one up by id
 * in the inflated layout, checks it against the field's type and assigns it. unbind clears all
 * four fields again. findRequiredViewAsType throws when a view is missing or has another type, so
 * the layout must keep every id.
 */
package com.pelmetro.callfilter.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.pelmetro.callfilter.R;

import butterknife.internal.Utils;

public class AppUpdateInstructionFragment_ViewBinding implements Unbinder {
  public AppUpdateInstructionFragment target;

  public AppUpdateInstructionFragment_ViewBinding(AppUpdateInstructionFragment target,
      View source) {
    this.target = target;

    target.mUpdateInstructionTitle = Utils.findRequiredViewAsType(source, R.id.update_instruction_title, "field 'mUpdateInstructionTitle'", TextView.class);
    target.mUpdateInstructionMessage = Utils.findRequiredViewAsType(source, R.id.update_instruction_message, "field 'mUpdateInstructionMessage'", TextView.class);
    target.mCancelBtn = Utils.findRequiredViewAsType(source, R.id.cancel_btn, "field 'mCancelBtn'", ImageButton.class);
    target.mUpdateBtn = Utils.findRequiredViewAsType(source, R.id.update_btn, "field 'mUpdateBtn'", Button.class);
  }

  @Override
  public void unbind() {
    AppUpdateInstructionFragment target = this.target;
    // A second unbind finds the target already cleared and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUpdateInstructionTitle = null;
    target.mUpdateInstructionMessage = null;
    target.mCancelBtn = null;
    target.mUpdateBtn = null;
  }
}
