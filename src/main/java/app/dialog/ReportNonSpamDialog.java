/*
 * A dialog for reporting a call as not spam, with one text field, a report button frame and a
 * report-as-spam link. A tap on the frame or the link calls the caller's positive or negative
 * DialogInterface listener with which 0, then dismisses. The dialog is made non-cancelable. A
 * single lazily built TextWatcher calls updateButtonState after each edit, and setRequireText
 * reruns it. Together they keep the report button enabled when text is not required, and otherwise
 * only while the text has a non-blank character. resultCode is only stored and returned for the
 * caller; the dialog never reads it.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmetro.callfilter.R;
import app.dialog2.BaseDialog;

public class ReportNonSpamDialog extends BaseDialog {
    public EditText editText = null;
    public ViewGroup reportButtonFrame = null;
    public TextView reportAsSpamView = null;
    /**
     * Called with this dialog and which 0 just before dismiss; when null, the tap only dismisses.
     */
    public DialogInterface.OnClickListener positiveListener = null;
    public DialogInterface.OnClickListener negativeListener = null;
    public TextWatcher textWatcher = null;
    /**
     * When true, the report button is disabled while the text is empty or whitespace only.
     */
    public boolean requireText = false;
    public int resultCode = 0;

    public ReportNonSpamDialog(Context context) {
        super(context);
        View contentView = setContentLayout(R.layout.dialog_report_non_spam_call_layout);
        editText = (EditText) contentView.findViewById(R.id.dialog_edittext_1);
        reportButtonFrame = (ViewGroup) contentView.findViewById(R.id.report_button_frame);

        if (reportButtonFrame != null) {
            reportButtonFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss, while the dialog is still showing and its
                    // fields can still be read.
                    if (positiveListener != null)
                        positiveListener.onClick(ReportNonSpamDialog.this, 0);
                    ReportNonSpamDialog.this.dismiss();
                }
            });
        }

        reportAsSpamView = (TextView) contentView.findViewById(R.id.tv_report_as_spam);
        if (reportAsSpamView != null) {
            reportAsSpamView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null)
                        negativeListener.onClick(ReportNonSpamDialog.this, 0);
                    ReportNonSpamDialog.this.dismiss();
                }
            });
        }

        // Attached once here; since requireText starts false, the button stays enabled until
        // setRequireText(true) is called.
        editText.addTextChangedListener(getTextWatcher());
        setCancelable(false);
    }

    public String getInputText() {
        // Returns the raw, untrimmed text, or an empty string when the field was not found in the
        // layout.
        return editText == null ? "" : editText.getText().toString();
    }

    /**
     * Built on the first call and cached, so later calls return the same watcher instead of
     * creating new ones.
     */
    public final TextWatcher getTextWatcher() {
        if (textWatcher == null) {
            textWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only afterTextChanged does any work; the other two callbacks are empty.
                    updateButtonState(s);
                }
            };
        }
        return textWatcher;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public void setInputText(String text) {
        if (editText != null) {
            editText.setText(text);
        }
    }

    public void setInputHint(int textResId) {
        if (editText != null) {
            editText.setHint(textResId);
        }
    }

    /**
     * Applies the rule to the current text right away, since the watcher only fires on later
     * edits.
     */
    public void setRequireText(boolean required) {
        requireText = required;
        if (editText != null) {
            updateButtonState(editText.getText());
        }
    }

    public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setNegativeListener(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public final void updateButtonState(Editable s) {
        if (reportButtonFrame == null) {
            return;
        }

        if (requireText) {
            // Example: "  " has length 2 but trims to 0, so the button is disabled; " a" trims to
            // "a" and enables it.
            boolean valid = (s != null && s.length() > 0 && s.toString().trim().length() > 0);
            if (valid) {
                // Enabling is skipped when the button is already enabled, while disabling is
                // applied every time.
                if (!reportButtonFrame.isEnabled()) {
                    reportButtonFrame.setEnabled(true);
                }
            } else {
                reportButtonFrame.setEnabled(false);
            }
        } else {
            if (!reportButtonFrame.isEnabled()) {
                reportButtonFrame.setEnabled(true);
            }
        }
    }

}
