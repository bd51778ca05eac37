/*
 * An update prompt that lets at most one instance be recorded as showing, through a static
 * reference. show() sets that reference on success, and dismiss() clears it. Building a new dialog
 * closes whichever one is still up. Its force mode, banner and update action are set by the caller
 * before showing.
 */
package com.pelmetro.callfilter.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmetro.callfilter.R;

import app.dialog2.BaseDialog;

public class ForceUpdateDialog extends BaseDialog
{
    /**
     * Set only by a successful show() and cleared by dismiss(), so it is null whenever no show has
     * succeeded since the last dismissal.
     */
    public static ForceUpdateDialog current;
    @BindView(R.id.update_banner)
    public ImageView mIvBanner;
    @BindView(R.id.update_instruction_message)
    public TextView mTvMessage;
    @BindView(R.id.update_instruction_title)
    public TextView mTvTitle;
    @BindView(R.id.update_btn)
    public Button mUpdateButton;
    
    /**
     * Binding happens first. Any visible earlier instance is then dismissed, which also sets
     * current to null.
     */
    public ForceUpdateDialog(final Context context) {
        super(context);
        ButterKnife.bind(this, this.setContentLayout(R.layout.dialog_force_update));
        if (ForceUpdateDialog.current != null && ForceUpdateDialog.current.isShowing()) {
            ForceUpdateDialog.current.dismiss();
        }
    }
    
    /**
     * No-op when nothing is recorded or the recorded dialog is already hidden.
     */
    public static void dismissCurrent() {
        if (ForceUpdateDialog.current != null && ForceUpdateDialog.current.isShowing()) {
            ForceUpdateDialog.current.dismiss();
        }
    }
    
    /**
     * Nulls current on any instance's dismissal, whichever instance it held, before the base class
     * closes the window.
     */
    @Override
    public void dismiss() {
        ForceUpdateDialog.current = null;
        super.dismiss();
    }
    
    /**
     * true shows the banner (0 = VISIBLE); false removes it from layout (8 = GONE).
     */
    public void setBannerVisible(final boolean b) {
        this.mIvBanner.setVisibility(b ? 0 : 8);
    }
    
    /**
     * A forced update can be left only through the update button: no close button, and neither
     * back nor an outside touch cancels it.
     */
    public void setForceUpdate(final boolean force) {
        this.setCloseButtonVisible(!force);
        this.setCanceledOnTouchOutside(!force);
        this.setCancelable(!force);
    }

    /**
     * Replaces any earlier listener; nothing here dismisses the dialog on tap, so that is up to
     * the listener.
     */
    public void setUpdateClickListener(final View.OnClickListener onClickListener) {
        this.mUpdateButton.setOnClickListener(onClickListener);
    }
    
    /**
     * makeOverlay() runs before the base show. The dialog is recorded as current only when the
     * base show reports success; otherwise it returns false and current is unchanged.
     */
    @Override
    public boolean show() {
        this.makeOverlay();
        if (super.show()) {
            ForceUpdateDialog.current = this;
            return true;
        }
        return false;
    }
}
