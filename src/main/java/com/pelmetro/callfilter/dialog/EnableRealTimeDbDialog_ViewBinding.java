/*
 * Connects EnableRealTimeDbDialog's subscribe view to a view found by id, and clears it on unbind.
 */
package com.pelmetro.callfilter.dialog;

import android.view.View;

import butterknife.Unbinder;

import com.pelmetro.callfilter.R;

import butterknife.internal.Utils;

public class EnableRealTimeDbDialog_ViewBinding implements Unbinder
{
    public EnableRealTimeDbDialog target;
    
    public EnableRealTimeDbDialog_ViewBinding(final EnableRealTimeDbDialog target, final View view) {
        this.target = target;
        // Looked up as a plain View, so any widget type carrying this id satisfies the binding.
        target.mSubscribeBtn = Utils.findRequiredView(view, R.id.subscribe_button_frame, "field 'mSubscribeBtn'");
    }
    
    /**
     * Single use; a second call throws because target is already null.
     */
    @Override
    public void unbind() {
        final EnableRealTimeDbDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mSubscribeBtn = null;
    }
}
