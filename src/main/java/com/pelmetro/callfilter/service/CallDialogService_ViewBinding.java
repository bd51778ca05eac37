/*
 * Binds the dialog's child views to the service's package-visible fields: the constructor looks up
 * each id in the inflated view and assigns it, and unbind sets them all back to null.
 * ButterKnife's findRequired methods throw if an id is missing or the view has the wrong type,
 * naming the quoted field in the message.
 */
package com.pelmetro.callfilter.service;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmetro.callfilter.R;

public class CallDialogService_ViewBinding<T extends CallDialogService> implements Unbinder {
    protected T target;

    public CallDialogService_ViewBinding(T target, View view) {
        this.target = target;

        // No type check is needed here because the field is a plain View.
        target.v3RowLayout = Utils.findRequiredView(view, R.id.rl_three_rows_layout, "field 'v3RowLayout'");
        target.tvFirstLine = Utils.findRequiredViewAsType(view, R.id.tv_firstline, "field 'tvFirstLine'", TextView.class);
        target.tvSecondLine = Utils.findRequiredViewAsType(view, R.id.tv_secondline, "field 'tvSecondLine'", TextView.class);
        target.tvThirdLine = Utils.findRequiredViewAsType(view, R.id.tv_thirdline, "field 'tvThirdLine'", TextView.class);
        target.tvCommunityTag = Utils.findRequiredViewAsType(view, R.id.tv_community_tag, "field 'tvCommunityTag'", TextView.class);
        target.ivClose = Utils.findRequiredViewAsType(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
        target.ivWhoscallLogo = Utils.findRequiredViewAsType(view, R.id.iv_whoscall_logo, "field 'ivWhoscallLogo'", ImageView.class);
        target.tvPartnerName = Utils.findRequiredViewAsType(view, R.id.tv_partnername, "field 'tvPartnerName'", TextView.class);
        target.ivPartnerLogo = Utils.findRequiredViewAsType(view, R.id.iv_partnerlogo, "field 'ivPartnerLogo'", ImageView.class);
    }

    @Override
    public final void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.v3RowLayout = null;
        target.tvFirstLine = null;
        target.tvSecondLine = null;
        target.tvThirdLine = null;
        target.tvCommunityTag = null;
        target.ivClose = null;
        target.ivWhoscallLogo = null;
        target.tvPartnerName = null;
        target.ivPartnerLogo = null;

        this.target = null;
    }
}
