/*
 * An option-list dialog for a call-log entry with a header showing name, number, an image and a
 * community tag. The base class inflates the layout and list from the ids returned by the
 * overrides. The constructor binds the header views and turns on list dividers.
 */
package com.pelmetro.callfilter.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmetro.callfilter.R;

import app.dialog2.BaseOptionDialog;

public class CallLogActionOptionDialog extends BaseOptionDialog
{
    @BindView(R.id.tv_name)
    public TextView mCallLogNameTextView;
    @BindView(R.id.tv_number)
    public TextView mCallLogNumberTextView;
    @BindView(R.id.tv_community_tag)
    public TextView mCommunityTagTextView;
    @BindView(R.id.iv_metaphor)
    public ImageView mMetaphorImageView;
    
    /**
     * The header fields are nulled and then bound against getContentView(), which the super
     * constructor must already have set up.
     */
    public CallLogActionOptionDialog(final Context context) {
        super(context);
        this.mMetaphorImageView = null;
        this.mCallLogNameTextView = null;
        this.mCallLogNumberTextView = null;
        this.mCommunityTagTextView = null;
        ButterKnife.bind(this, this.getContentView());
        this.setDividerEnabled(true);
    }
    
    @Override
    public int getIconViewId() {
        return R.id.left_icon;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.dialog_calllog_option_listitem;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_calllog_option_layout;
    }

    @Override
    public int getListViewId() {
        return R.id.action_option_list;
    }
    
    @Override
    public int getTextViewId() {
        return R.id.right_text;
    }

    /**
     * Returns false, so items in this dialog are shown without icons.
     */
    @Override
    public boolean isIconVisible() {
        return false;
    }
    
    /**
     * Does nothing if the name view was not bound.
     */
    public void setCallLogName(final String text) {
        if (this.mCallLogNameTextView != null) {
            this.mCallLogNameTextView.setText(text);
        }
    }
    
    /**
     * Null or empty text hides the number with GONE (8), so it takes no space; any other text
     * shows it (VISIBLE, 0).
     */
    public void setCallLogNumber(final String text) {
        if (this.mCallLogNumberTextView != null) {
            this.mCallLogNumberTextView.setText(text);
            this.mCallLogNumberTextView.setVisibility(TextUtils.isEmpty(text) ? 8 : 0);
        }
    }
    
    /**
     * Reads the tag view without a null check, so it relies on the binding having found it; false
     * removes it from layout (8 = GONE).
     */
    public void setCommunityTagVisible(final boolean b) {
        this.mCommunityTagTextView.setVisibility(b ? 0 : 8);
    }
    
    /**
     * Takes a drawable resource id; ignored if the image view was not bound.
     */
    public void setMetaphorImage(final int imageResource) {
        if (this.mMetaphorImageView != null) {
            this.mMetaphorImageView.setImageResource(imageResource);
        }
    }
}
