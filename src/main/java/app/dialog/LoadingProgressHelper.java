/*
 * Wraps a plain Dialog that shows a loading message and a progress bar, and exposes show, dismiss
 * and setters for the bar and the text. The dialog and its views are built once in the constructor
 * and reused across show calls.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmetro.callfilter.R;

/**
 * A loading dialog with a message and a progress bar; progress is a fraction from 0 to 1. It
 * cannot be cancelled by the user.
 */
public class LoadingProgressHelper {
    public final Dialog dialog;
    public final ProgressBar progressBar;
    public final TextView messageView;

    public LoadingProgressHelper(Context context) {
        dialog = new Dialog(context, R.style.dialog_no_title_style);
        dialog.setContentView(R.layout.dialog_loading_progress_layout);
        // The back button and outside touches cannot close it, so the caller must call dismiss.
        dialog.setCancelable(false);
        progressBar = (ProgressBar) dialog.findViewById(R.id.loading_progress);
        messageView = (TextView) dialog.findViewById(R.id.loading_message);
    }

    public void setProgress(float progress) {
        // Scales the fraction to the bar's maximum: with a max of 100, 0.456 becomes
        // Math.round(45.6) = 46. The fraction itself is not range-checked here.
        progressBar.setProgress(Math.round(progress * progressBar.getMax()));
    }

    public void setMessage(int messageRes) {
        messageView.setText(messageRes);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
