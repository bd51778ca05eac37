/*
 * Shows a message with up to two buttons; each button runs an optional caller listener and then
 * dismisses the dialog. A single click listener picks the stored listener by the clicked button's
 * id. Because of this, setFirstListener and setSecondListener only need to be called before the
 * tap, not before construction. The message text, the button labels and the second button's
 * visibility are set through null-checked setters.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.callfilter.R;
import app.dialog2.BaseDialog;

public class MessageConfirmDialog extends BaseDialog {
    public Button secondButton = null;
    public Button firstButton = null;
    public TextView titleView = null;

    public MessageConfirmDialog(Context context) {
        super(context);
        View contentView = setContentLayout(R.layout.dialog_message_confirm_layout);
        titleView = (TextView) contentView.findViewById(R.id.message_title);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_first) {
                    if (firstListener != null) {
                        firstListener.onClick(MessageConfirmDialog.this, DialogInterface.BUTTON_POSITIVE);
                    }
                } else if (v.getId() == R.id.btn_second) {
                    if (secondListener != null) {
                        secondListener.onClick(MessageConfirmDialog.this, DialogInterface.BUTTON_POSITIVE);
                    }
                }
                // dismiss runs after the listener, and it also runs when no listener is set.
                dismiss();
            }
        };

        firstButton = (Button) contentView.findViewById(R.id.btn_first);
        firstButton.setOnClickListener(listener);

        secondButton = (Button) contentView.findViewById(R.id.btn_second);
        secondButton.setOnClickListener(listener);
    }

    /**
     * Each call halves the title's current top margin, whether the button is being hidden or
     * shown. For example, a 16 px margin becomes 8 on the first call and 4 on a second call.
     */
    public void setSecondButtonVisible(boolean visible) {
        if (secondButton != null) {
            secondButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (titleView != null) {
            LinearLayout.LayoutParams title = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            if (title != null) {
                title.setMargins(title.leftMargin, title.topMargin / 2, title.rightMargin, title.bottomMargin);
            }
        }
    }

    public void setMessageTitle(int resId) {
        if (titleView != null) {
            titleView.setText(resId);
        }
    }

    /**
     * A message with its own styling or links; links in it react to taps.
     */
    public void setMessageTitle(CharSequence message) {
        if (titleView != null) {
            titleView.setText(message);
            // The movement method stays on the view, so it still applies to later text, including
            // text set through the resource-id overload.
            titleView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Both listeners are read at click time by the click listener, and a null listener just skips
     * the callback.
     */
    public DialogInterface.OnClickListener firstListener;
    public DialogInterface.OnClickListener secondListener;

    public void setFirstListener(DialogInterface.OnClickListener listener) {
        firstListener = listener;
    }

    public void setFirstButtonText(int resId) {
        if (firstButton != null) {
            firstButton.setText(resId);
        }
    }

    public void setSecondListener(DialogInterface.OnClickListener listener) {
        secondListener = listener;
    }

    public void setSecondButtonText(int resId) {
        if (secondButton != null) {
            secondButton.setText(resId);
        }
    }


}
