package com.pelmetro.callfilter.widget;

import android.content.Context;
import android.content.DialogInterface;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.listener.TutorialDismissListener;

import app.dialog.TitleMessageDialog;

/**
 * The quiet mode page's first-visit tutorial: what the schedule, the timer and the privacy options
 * do, with one button to close it.
 */
public class TutorialPopup extends TitleMessageDialog {

    public TutorialPopup(Context context) {
        super(context);
        setTitle(R.string.quietmode_tutorial_title);
        setMessage(R.string.quietmode_tutorial_message);
        setButtonAction(R.string.ok, null);
    }

    /**
     * The listener hears of every way the popup closes: the button, the close button, back or a
     * tap outside.
     */
    public void setOnDismissListener(final TutorialDismissListener listener) {
        // Resolves to the overload taking a DialogInterface.OnDismissListener, not this method, so
        // there is no recursion.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A null listener is allowed; dismissing then does nothing more here.
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }
}
