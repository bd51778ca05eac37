/*
 * Connects ForceUpdateDialog's banner, title, message and update button to views found by id, and
 * clears them on unbind.
 */
package com.pelmetro.callfilter.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.pelmetro.callfilter.R;

import butterknife.internal.Utils;

public class ForceUpdateDialog_ViewBinding implements Unbinder
{
    public ForceUpdateDialog target;
    
    /**
     * Every lookup is required and type-checked, so a layout missing any of these ids fails during
     * binding.
     */
    public ForceUpdateDialog_ViewBinding(final ForceUpdateDialog target, final View view) {
        this.target = target;
        target.mIvBanner = Utils.findRequiredViewAsType(view, R.id.update_banner, "field 'mIvBanner'", ImageView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(view, R.id.update_instruction_title, "field 'mTvTitle'", TextView.class);
        target.mTvMessage = Utils.findRequiredViewAsType(view, R.id.update_instruction_message, "field 'mTvMessage'", TextView.class);
        target.mUpdateButton = Utils.findRequiredViewAsType(view, R.id.update_btn, "field 'mUpdateButton'", Button.class);
    }
    
    /**
     * Single use: clears target first, so calling it a second time throws IllegalStateException.
     */
    @Override
    public void unbind() {
        final ForceUpdateDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mIvBanner = null;
        target.mTvTitle = null;
        target.mTvMessage = null;
        target.mUpdateButton = null;
    }
}
