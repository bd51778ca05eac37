package com.pelmetro.callfilter.dialog;

import android.content.Context;
import android.text.InputType;
import android.view.View;

import com.pelmetro.callfilter.R;

import app.dialog2.BaseEmailDialog;

/**
 * A feature turned on or off together with a free text for it (the auto SMS reply and its
 * message): the text is editable only while "on" is chosen, and OK is always allowed, as any text,
 * even an empty one, may be kept.
 */
public class TextInputDialog extends BaseEmailDialog {
    public TextInputDialog(Context context, boolean enabled) {
        // The dialog starts with empty text.
        super(context, enabled, "");
        enableText.setText(R.string.already_enabled);
        disableText.setText(R.string.already_disabled);
        inputField.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // The e-mail report notice of the shared layout does not apply here.
        View notice = getContentView().findViewById(R.id.notice_textview);
        if (notice != null) {
            notice.setVisibility(View.GONE);
        }
        // Runs after the input type is set, so the field's enabled state matches the radio choice
        // from the start.
        updateState();
    }

    @Override
    public void updateState() {
        // The text can be edited only while "on" is checked.
        inputField.setEnabled(enableRadio.isChecked());
        // OK stays enabled whatever the text, including empty.
        okButton.setEnabled(true);
    }
}
