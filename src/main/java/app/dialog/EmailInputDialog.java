package app.dialog;

import android.content.Context;
import android.util.Patterns;

import com.pelmetro.callfilter.R;

import app.dialog2.BaseEmailDialog;

/**
 * Turns the daily call report e-mail on or off; turning it on needs a valid address.
 */
public class EmailInputDialog extends BaseEmailDialog {
    public EmailInputDialog(Context context, boolean enabled, String email) {
        super(context, enabled, email);
        setTitle(R.string.bl_settings_email_report);
    }

    /**
     * The address field is editable only while "enable" is chosen, and OK is allowed when the
     * report is turned off or the trimmed address is an e-mail address.
     */
    @Override
    public void updateState() {
        boolean enabling = enableRadio.isChecked();
        inputField.setEnabled(enabling);
        // The address is trimmed before matching, so outer spaces don't block OK. With the report
        // turned off, any text passes, even empty text.
        String email = inputField.getText().toString().trim();
        okButton.setEnabled(!enabling || Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }
}
