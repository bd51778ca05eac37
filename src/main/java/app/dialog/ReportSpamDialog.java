/*
 * A dialog for reporting a spam call, with two text fields, a checkbox inside a tappable group, a
 * title and a report button. Callers set hints, text, title and visibility through the setters,
 * and read the entered text and checkbox state through the getters. A tap on the report button
 * calls positiveListener with which 0, and then the dialog dismisses itself. The dialog is made
 * non-cancelable, and resultCode is only stored and returned for the caller.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.view.widget.Checkbox;
import app.dialog2.BaseDialog;

public class ReportSpamDialog extends BaseDialog {
    public EditText inputField = null;
    public EditText secondInputField = null;
    public ViewGroup buttonField = null;
    public ViewGroup buttonFrame = null;
    /**
     * When null, a tap on the report button only dismisses.
     */
    public DialogInterface.OnClickListener positiveListener = null;
    public View checkboxGroup = null;
    public TextView titleView = null;
    public Checkbox checkbox = null;
    public int resultCode = 0;

    public ReportSpamDialog(Context context) {
        super(context);
        View contentView = setContentLayout(R.layout.dialog_report_spam_call_last_step_layout);
        inputField = (EditText) contentView.findViewById(R.id.dialog_edittext_1);
        secondInputField = (EditText) contentView.findViewById(R.id.dialog_edittext_2);
        buttonField = (ViewGroup) contentView.findViewById(R.id.report_button_field);
        // The report frame is searched for inside the button field, not in the whole content view.
        buttonFrame = (ViewGroup) buttonField.findViewById(R.id.report_button_frame);

        if (buttonFrame != null)
            buttonFrame.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (positiveListener != null)
                        positiveListener.onClick(ReportSpamDialog.this, 0);
                    ReportSpamDialog.this.dismiss();
                }
            });

        checkboxGroup = contentView.findViewById(R.id.checkbox_group);
        // The listener reads checkbox only at tap time, so the assignment a few lines below is in
        // place before any tap; a tap anywhere in the group toggles it.
        checkboxGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkbox != null)
                    checkbox.toggle();
            }
        });

        checkbox = (Checkbox)contentView.findViewById(R.id.checkbox);
        titleView = (TextView) contentView.findViewById(R.id.block_number_title);
        setCancelable(false);
    }

    public String getInputText() {
        // Returns the raw, untrimmed text, or an empty string when the field is absent.
        return inputField == null ? "" : inputField.getText().toString();
    }

    public String getSecondInputText() {
        return secondInputField == null ? "" : secondInputField.getText().toString();
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public boolean isCheckboxChecked() {
        // A missing checkbox reads as unchecked.
        return checkbox == null ? false : checkbox.isChecked();
    }

    public boolean isCheckboxEnabled() {
        // A missing checkbox reads as disabled.
        return checkbox == null ? false : checkbox.isEnabled();
    }

    public void setCheckboxChecked(boolean isChecked) {
        if (checkbox != null) {
            checkbox.setChecked(isChecked);
        }
    }

    /**
     * Switches the group, checkbox and title together; the text fields and report button are left
     * unchanged.
     */
    public void setControlsEnabled(boolean enabled) {
        if (checkboxGroup != null) {
            checkboxGroup.setEnabled(enabled);
        }
        if (checkbox != null) {
            checkbox.setEnabled(enabled);
        }
        if (titleView != null) {
            titleView.setEnabled(enabled);
        }
    }

    public void setTitleText(int textResId) {
        if (titleView != null) {
            titleView.setText(textResId);
        }
    }

    public void setInputText(String text) {
        if (inputField != null) {
            inputField.setText(text);
        }
    }

    public void setInputHint(int textResId) {
        if (inputField != null) {
            inputField.setHint(textResId);
        }
    }

    public void setSecondInputHint(int textResId) {
        if (secondInputField != null) {
            secondInputField.setHint(textResId);
        }
    }

    public void setSecondInputVisible(boolean visible) {
        if (secondInputField != null) {
            // GONE rather than INVISIBLE, so the hidden field takes no layout space.
            secondInputField.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

}
