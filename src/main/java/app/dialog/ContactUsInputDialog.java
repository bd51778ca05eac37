/*
 * Collects a subject, a message and a log-attachment choice in a dialog, then hands them to a
 * listener. A text watcher on the message field keeps the send button disabled until the message
 * has non-blank text. Pressing send reports the three values and then dismisses the dialog.
 */
package app.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.pelmetro.callfilter.R;

import app.dialog2.BaseDialog;

/**
 * The contact-us form: a subject, a message and whether to attach the app's logs. Send is allowed
 * once a message is typed.
 */
public class ContactUsInputDialog extends BaseDialog {
    public interface ContactUsSubmitListener {
        void onSubmit(String title, String description, boolean includeLog);
    }

    public EditText titleField = null;
    public EditText descriptionField = null;
    public CompoundButton includeLogBox = null;
    public Button sendButton = null;

    public ContactUsInputDialog(Context context, final ContactUsSubmitListener listener) {
        super(context);
        setTitle(R.string.about_contact_us);
        View content = setContentLayout(R.layout.dialog_contact_us_layout);
        titleField = (EditText) content.findViewById(R.id.dialog_edittext_1);
        descriptionField = (EditText) content.findViewById(R.id.dialog_edittext_2);
        includeLogBox = (CompoundButton) content.findViewById(R.id.checkbox);
        sendButton = (Button) content.findViewById(R.id.confirm_button);
        // Starts disabled because the message field starts empty; afterTextChanged is the only
        // place that enables it.
        sendButton.setEnabled(false);
        descriptionField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means a message of only spaces, such as "   ", still counts as empty.
                // The subject field is not checked, so a blank subject can be sent.
                sendButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }
        });
        // The raw, untrimmed texts are passed on. dismiss runs even with a null listener, so
        // pressing send always closes the dialog.
        sendButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSubmit(titleField.getText().toString(), descriptionField.getText().toString(),
                        includeLogBox.isChecked());
            }
            dismiss();
        });
    }
}
