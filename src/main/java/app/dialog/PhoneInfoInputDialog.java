/*
 * Collects a phone number and a description in two text fields, with a confirm button that starts
 * disabled. setConfirmAction stores the caller's listener in the button's tag; a tap runs it with
 * which set to 0 and then dismisses the dialog. watchPhoneInput and watchDescInput each attach a
 * watcher that turns the button on and off as the text changes. The phone watcher enables it for
 * any non-blank number, and the description watcher enables it for text that differs from the
 * value last given to setDesc. The getters and setters look the fields up in the content view on
 * every call and do nothing, or return an empty string, when a view is missing.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelmetro.callfilter.R;
import app.dialog2.BaseDialog;

public class PhoneInfoInputDialog extends BaseDialog {

    public Button confirmButton = null;
    /**
     * Holds the description last passed to setDesc, including null; the description watcher
     * compares the edited text against it.
     */
    public String originalDesc = null;

    public PhoneInfoInputDialog(Context context) {
        super(context);
        View contentView = setContentLayout(R.layout.dialog_input_custom_phone_info_layout);
        confirmButton = (Button) contentView.findViewById(R.id.confirm_button);
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds whatever setConfirmAction stored. Anything that is not a
                    // DialogInterface listener, including a missing tag, is skipped, and the
                    // dialog still closes.
                    Object tag = v.getTag();
                    if (tag instanceof DialogInterface.OnClickListener) {
                        ((DialogInterface.OnClickListener) tag).onClick(PhoneInfoInputDialog.this, 0);
                    }
                    dismiss();
                }
            });
            // Only the watchers ever enable the button, so a caller that attaches neither watcher
            // leaves it disabled.
            confirmButton.setEnabled(false);
        }
    }

    /**
     * Text set before this call does not trigger the watcher, so the button keeps its state until
     * the next edit.
     */
    public void watchPhoneInput() {
        View contentView = getContentView();
        if (contentView == null) {
            return;
        }
        EditText editText = (EditText) contentView.findViewById(R.id.dialog_input_phone_info);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes whitespace-only input count as empty, so a field holding only
                // spaces keeps the button disabled.
                if (s.toString().trim().length() > 0) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
    }

    public String getDescText() {
        View contentView = getContentView();
        if (contentView == null) {
            return "";
        }

        EditText descEdit = (EditText) contentView.findViewById(R.id.dialog_input_desc_info);
        if (descEdit == null) {
            return "";
        }

        // The text is returned untrimmed, unlike the text the watchers test.
        return descEdit.getText().toString();
    }

    public String getPhoneText() {
        View contentView = getContentView();
        if (contentView == null) {
            return "";
        }

        EditText phoneEdit = (EditText) contentView.findViewById(R.id.dialog_input_phone_info);
        if (phoneEdit == null) {
            return "";
        }

        return phoneEdit.getText().toString();
    }

    public void setConfirmAction(int texts, DialogInterface.OnClickListener onClickListener) {
        if (confirmButton != null) {
            confirmButton.setText(texts);
            confirmButton.setTag(onClickListener);
        }
    }

    public void setFieldBackground(int resId) {
        View contentView = getContentView();
        if (contentView == null) {
            return;
        }
        EditText phone = (EditText) contentView.findViewById(R.id.dialog_input_phone_info);
        if (phone != null) {
            // setBackgroundResource can replace the padding with the new drawable's padding, so
            // each field's padding is saved first and put back afterwards.
            int paddingLeft = phone.getPaddingLeft();
            int paddingTop = phone.getPaddingTop();
            int paddingRight = phone.getPaddingRight();
            int paddingBottom = phone.getPaddingBottom();

            phone.setBackgroundResource(resId);
            phone.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

        EditText desc = (EditText) contentView.findViewById(R.id.dialog_input_desc_info);
        if (desc != null) {
            int paddingLeft = desc.getPaddingLeft();
            int paddingTop = desc.getPaddingTop();
            int paddingRight = desc.getPaddingRight();
            int paddingBottom = desc.getPaddingBottom();

            desc.setBackgroundResource(resId);
            desc.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    public void setDesc(String desc) {
        // The baseline is stored before any view lookup, so it changes even when the description
        // field is missing.
        originalDesc = desc;
        if (desc == null) {
            desc = "";
        }
        View contentView = getContentView();
        if (contentView == null) {
            return;
        }
        EditText editText = (EditText) contentView.findViewById(R.id.dialog_input_desc_info);
        if (editText == null) {
            return;
        }
        editText.setText(desc);
    }

    public void setPhone(String phone) {
        if (phone == null) {
            phone = "";
        }
        View contentView = getContentView();
        if (contentView == null) {
            return;
        }
        EditText editText = (EditText) contentView.findViewById(R.id.dialog_input_phone_info);
        if (editText == null) {
            return;
        }
        editText.setText(phone);
    }

    public void setPhoneVisible(boolean show) {
        View contentView = getContentView();
        if (contentView == null) {
            return;
        }
        EditText editText = (EditText) contentView.findViewById(R.id.dialog_input_phone_info);
        if (editText == null) {
            return;
        }
        editText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The baseline is read on every text change, so the watcher always compares against the latest
     * setDesc value.
     */
    public void watchDescInput() {
        View contentView = getContentView();
        if (contentView == null) {
            return;
        }
        EditText editText = (EditText) contentView.findViewById(R.id.dialog_input_desc_info);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String changed = s.toString().trim();
                // Trimmed text is compared with an untrimmed baseline. With a baseline of "a",
                // typing "a " keeps the button disabled. With a null baseline, any text, even
                // empty, enables it.
                if (changed != null && !changed.equals(originalDesc)) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
    }

}
