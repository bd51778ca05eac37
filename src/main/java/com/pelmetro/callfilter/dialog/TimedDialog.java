package com.pelmetro.callfilter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.pelmetro.callfilter.R;

/**
 * A short notice that a call report is being sent; the caller shows it and posts dismissRunnable
 * to close it after a while.
 */
public class TimedDialog {
    public Dialog dialog;
    public boolean systemAlert = false;

    public Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            // Posting this late or twice does nothing once the dialog is gone or was never shown.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    };

    public TimedDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView message = new TextView(context);
        // 16 dp in pixels; for example, density 2.0 gives 32 px of padding.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding, padding, padding);
        message.setText(R.string.report_call_sending);
        dialog.setContentView(message);
    }
}
