/*
 * Connects CallLogActionOptionDialog's header image and three text fields to views found by id,
 * and clears them on unbind.
 */
package com.pelmetro.callfilter.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.pelmetro.callfilter.R;

import butterknife.internal.Utils;

public class CallLogActionOptionDialog_ViewBinding implements Unbinder
{
    public CallLogActionOptionDialog target;
    
    /**
     * Lookups fail through findRequiredViewAsType when an id is absent or the view is not of the
     * expected class.
     */
    public CallLogActionOptionDialog_ViewBinding(final CallLogActionOptionDialog target, final View view) {
        this.target = target;
        target.mMetaphorImageView = Utils.findRequiredViewAsType(view, R.id.iv_metaphor, "field 'mMetaphorImageView'", ImageView.class);
        target.mCallLogNameTextView = Utils.findRequiredViewAsType(view, R.id.tv_name, "field 'mCallLogNameTextView'", TextView.class);
        target.mCallLogNumberTextView = Utils.findRequiredViewAsType(view, R.id.tv_number, "field 'mCallLogNumberTextView'", TextView.class);
        target.mCommunityTagTextView = Utils.findRequiredViewAsType(view, R.id.tv_community_tag, "field 'mCommunityTagTextView'", TextView.class);
    }
    
    /**
     * Single use: the first call clears target and fields, and a later call throws.
     */
    @Override
    public void unbind() {
        final CallLogActionOptionDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mMetaphorImageView = null;
        target.mCallLogNameTextView = null;
        target.mCallLogNumberTextView = null;
        target.mCommunityTagTextView = null;
    }
}
