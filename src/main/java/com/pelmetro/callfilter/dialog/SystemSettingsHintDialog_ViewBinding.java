/*
 * Connects SystemSettingsHintDialog's title, message and two buttons to views found by id, and
 * clears them on unbind.
 */
package com.pelmetro.callfilter.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.pelmetro.callfilter.R;

import butterknife.internal.Utils;

public class SystemSettingsHintDialog_ViewBinding implements Unbinder
{
    public SystemSettingsHintDialog target;
    
    /**
     * Uses the same ids as the warning dialog's binding, matching the shared layout.
     */
    public SystemSettingsHintDialog_ViewBinding(final SystemSettingsHintDialog target, final View view) {
        this.target = target;
        target.mTitle = Utils.findRequiredViewAsType(view, R.id.dialog_title, "field 'mTitle'", TextView.class);
        target.mMessage = Utils.findRequiredViewAsType(view, R.id.dialog_message, "field 'mMessage'", TextView.class);
        target.mFirstBtn = Utils.findRequiredViewAsType(view, R.id.first_button, "field 'mFirstBtn'", Button.class);
        target.mSecondBtn = Utils.findRequiredViewAsType(view, R.id.second_button, "field 'mSecondBtn'", Button.class);
    }
    
    /**
     * Single use: the first call releases all four views, and any later call throws.
     */
    @Override
    public void unbind() {
        final SystemSettingsHintDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mTitle = null;
        target.mMessage = null;
        target.mFirstBtn = null;
        target.mSecondBtn = null;
    }
}
