/*
 * A closable dialog with a subscribe button. Tapping it opens an activity through AppUtils,
 * notifies an optional listener and closes the dialog.
 */
package com.pelmetro.callfilter.dialog;

import android.content.Context;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmetro.callfilter.R;

import app.compat.AppUtils;

import app.dialog2.BaseDialog;

public class EnableRealTimeDbDialog extends BaseDialog
{
    public SubscribeListener listener;
    @BindView(R.id.subscribe_button_frame)
    public View mSubscribeBtn;
    
    public EnableRealTimeDbDialog(final Context context) {
        super(context);
        this.setCloseButtonImage(R.drawable.icon_dialog_close);
        ButterKnife.bind(this, this.setContentLayout(R.layout.dialog_enable_real_time_db_dialog));
        // The view must be bound before this line, or the button reference is still unset.
        this.mSubscribeBtn.setOnClickListener(v -> this.onSubscribeClicked(v));
    }
    
    /**
     * The order is fixed: open the activity when a context exists, then call the listener if one
     * is set, then dismiss. A missing context or listener skips only its own step.
     */
    private void onSubscribeClicked(final View view) {
        final Context context = this.getContext();
        if (context != null) {
            AppUtils.openFragmentActivity(context);
        }
        if (this.listener != null) {
            this.listener.onSubscribe();
        }
        this.dismiss();
    }
    
    /**
     * May be set or replaced at any time before the tap; null means no notification.
     */
    public void setSubscribeListener(final SubscribeListener listener) {
        this.listener = listener;
    }
    
    public interface SubscribeListener
    {
        void onSubscribe();
    }
}
