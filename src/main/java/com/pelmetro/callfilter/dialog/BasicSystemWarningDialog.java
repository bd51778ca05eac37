/*
 * A two-button warning dialog whose title, message and listener are gathered in a Builder and
 * applied by the constructor. The constructor inflates the layout and binds the views, then fills
 * in the text. It then wires each button to the matching Callback method, after which the dialog
 * dismisses itself.
 */
package com.pelmetro.callfilter.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmetro.callfilter.R;

import app.dialog2.BaseDialog;

/**
 * 시스템 에러 표시 다이얼로그
 */
public class BasicSystemWarningDialog extends BaseDialog
{
    /**
     * Receives the dialog's button presses; the dialog closes only after the called method
     * returns.
     */
    public interface Callback
    {
        void onFirstButtonClick();
        
        void onSecondButtonClick();
    }
    
    @BindView(R.id.first_button)
    public Button mFirstBtn;
    @BindView(R.id.dialog_message)
    public TextView mMessage;
    @BindView(R.id.second_button)
    public Button mSecondBtn;
    @BindView(R.id.dialog_title)
    public TextView mTitle;

    /**
     * Collects settings before a dialog exists. Unset resource ids stay 0, which the dialog treats
     * as "keep the layout's text". build() may be called more than once, giving a new dialog each
     * time.
     */
    public static class Builder
    {
        public Context context;
        public int titleRes;
        public int messageRes;
        public BasicSystemWarningDialog.Callback listener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Static accessors the dialog uses to read the builder's fields.
         */
        public static Context getContext(Builder builder) {
            return builder.context;
        }

        public static int getTitleRes(Builder builder) {
            return builder.titleRes;
        }

        public static int getMessageRes(Builder builder) {
            return builder.messageRes;
        }

        public static BasicSystemWarningDialog.Callback getListener(Builder builder) {
            return builder.listener;
        }

        public BasicSystemWarningDialog build() {
            return new BasicSystemWarningDialog(this);
        }

        public Builder setListener(BasicSystemWarningDialog.Callback callback) {
            this.listener = callback;
            return this;
        }

        public Builder setMessageRes(int i) {
            this.messageRes = i;
            return this;
        }

        public Builder setTitleRes(int i) {
            this.titleRes = i;
            return this;
        }
    }

    /**
     * Views must be bound before the null checks and setText calls below. A title or message id of
     * 0 skips setText and leaves the layout text. The builder is captured by the click handlers,
     * so its listener is read at click time, not here.
     */
    public BasicSystemWarningDialog(Builder builder) {
        super(Builder.getContext(builder));
        ButterKnife.bind(this, setContentLayout(R.layout.dialog_basic_system_warning));
        if (!(this.mTitle == null || Builder.getTitleRes(builder) == 0)) {
            this.mTitle.setText(Builder.getTitleRes(builder));
        }
        if (!(this.mMessage == null || Builder.getMessageRes(builder) == 0)) {
            this.mMessage.setText(Builder.getMessageRes(builder));
        }
        this.mFirstBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A press with no listener throws IllegalStateException and leaves the dialog
                // open. If the callback throws, dismiss is not reached either.
                if (Builder.getListener(builder) != null) {
                    Builder.getListener(builder).onFirstButtonClick();
                    BasicSystemWarningDialog.this.dismiss();
                    return;
                }
                throw new IllegalStateException("action listener can not be null");
            }
        });
        this.mSecondBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as the first button: a listener is required, and dismissal follows the
                // callback.
                if (Builder.getListener(builder) != null) {
                    Builder.getListener(builder).onSecondButtonClick();
                    BasicSystemWarningDialog.this.dismiss();
                    return;
                }
                throw new IllegalStateException("action listener can not be null");
            }
        });
    }
}
