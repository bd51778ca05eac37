package app.dialog;

import android.content.Context;
import android.view.View;

import com.pelmetro.callfilter.R;

import app.dialog2.BaseDialog;

/**
 * Tells that the smart database update needs the pro version, and offers the help page on how to
 * keep the database up to date by hand.
 */
public class AutoDbUpdateDialog extends BaseDialog {
    public View manualButton = null;

    public AutoDbUpdateDialog(Context context) {
        super(context);
        setTitle(R.string.bl_settings_auto_db_update_smart_update);
        View content = setContentLayout(R.layout.dialog_auto_db_update_layout);
        // Looked up once here; setManualUpdateListener relies on it being set.
        manualButton = content.findViewById(R.id.manual_update_button);
    }

    /**
     * The listener runs when the manual-update button is pressed; the dialog then closes.
     */
    public void setManualUpdateListener(final View.OnClickListener listener) {
        // A null listener still closes the dialog; a given listener runs before dismiss.
        manualButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        });
    }
}
