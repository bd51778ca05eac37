/*
 * A simple dialog with a title, a message and one button; a tap on the button calls the caller's
 * listener with BUTTON_POSITIVE and then dismisses. Text is set from resource ids, and
 * setButtonAction sets the button label and listener together.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelmetro.callfilter.R;
import app.dialog2.BaseDialog;

public class TitleMessageDialog extends BaseDialog {
    public DialogInterface.OnClickListener positiveListener = null;
    public TextView titleView = null;
    public TextView messageView = null;
    public Button button = null;

    public TitleMessageDialog(Context context) {
        super(context);
        View contentView = setContentLayout(R.layout.dialog_title_message_btn_layout);
        button = (Button) contentView.findViewById(R.id.dialog_buttton);
        if (button != null) {
            button.setOnClickListener(buttonClickListener);
        }
        titleView = (TextView) contentView.findViewById(R.id.message_title);
        messageView = (TextView) contentView.findViewById(R.id.dialog_message);
    }

    /**
     * Writes into the layout's own title view without calling the inherited setTitle, and does
     * nothing when that view is missing.
     */
    @Override
    public void setTitle(int resourceId) {
        if (titleView != null) {
            titleView.setText(resourceId);
        }
    }

    public void setButtonAction(int buttonTextResId, DialogInterface.OnClickListener positiveListener) {
        if (button != null) {
            button.setText(buttonTextResId);
        }
        this.positiveListener = positiveListener;
    }

    public void setMessage(int resourceId) {
        if (messageView != null) {
            messageView.setText(resourceId);
        }
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor attaches it; positiveListener is read at tap time, so setting it later still
     * takes effect.
     */
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (positiveListener != null)
                positiveListener.onClick(TitleMessageDialog.this, BUTTON_POSITIVE);
            TitleMessageDialog.this.dismiss();
        }
    };
}
