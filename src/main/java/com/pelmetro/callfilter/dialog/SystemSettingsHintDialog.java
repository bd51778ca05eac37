/*
 * A two-button hint dialog built on the same layout as the system warning dialog. Its text is set
 * through setters, not a builder. Each button calls the matching HintListener method when one is
 * set and then always dismisses.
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

public class SystemSettingsHintDialog extends BaseDialog
{
    public interface HintListener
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
     * Optional; read at click time, so it can be set after construction.
     */
    public HintListener listener;

    public SystemSettingsHintDialog(Context context) {
        super(context);
        ButterKnife.bind(this, setContentLayout(R.layout.dialog_basic_system_warning));

        // With no listener the press just dismisses, unlike BasicSystemWarningDialog, which
        // throws.
        mFirstBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onFirstButtonClick();
                }
                SystemSettingsHintDialog.this.dismiss();
            }
        });

        mSecondBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSecondButtonClick();
                }
                SystemSettingsHintDialog.this.dismiss();
            }
        });
    }

    /**
     * Sets the bound title view directly, so it needs the binding to have succeeded.
     */
    @Override
    public void setTitle(String message)
    {
        mTitle.setText(message);
    }

    /**
     * Replaces the message view's text; requires mMessage to be bound.
     */
    public void setMessage(String message)
    {
        mMessage.setText(message);
    }

    public void setFirstButtonText(String text)
    {
        mFirstBtn.setText(text);
    }

    public void setSecondButtonText(String text)
    {
        mSecondBtn.setText(text);
    }

    public void setListener(HintListener listener)
    {
        this.listener = listener;
    }
}
