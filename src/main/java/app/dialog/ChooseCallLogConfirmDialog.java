/*
 * Builds a confirmation dialog around one call-log entry. The constructor inflates the content
 * layout and keeps its four views. showCallLog fills those views and shows the dialog, and the two
 * listener setters wire up the OK button and dismissal. The views are looked up once and reused,
 * so showCallLog can be called again with another entry.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.callfilter.R;

import app.dialog2.BaseDialog;

/**
 * Shows one call-log entry (name, number, time and call direction) and asks to confirm choosing
 * it.
 */
public class ChooseCallLogConfirmDialog extends BaseDialog {
    /**
     * These fields are looked up in the constructor from the content layout, and showCallLog
     * writes into them each time it runs.
     */
    public TextView nameView = null;
    public TextView numberView = null;
    public TextView timeView = null;
    public ImageView typeView = null;

    public ChooseCallLogConfirmDialog(Context context) {
        super(context);
        setTitle(R.string.dialog_title_choose_call_log);
        View content = setContentLayout(R.layout.dialog_choose_calllog_confirm_layout);
        nameView = (TextView) content.findViewById(R.id.tv_name);
        numberView = (TextView) content.findViewById(R.id.tv_number);
        timeView = (TextView) content.findViewById(R.id.call_time);
        typeView = (ImageView) content.findViewById(R.id.indicator);
    }

    /**
     * The OK button is the dialog's positive button, so the listener gets the standard
     * DialogInterface click callback.
     */
    public void setConfirmListener(DialogInterface.OnClickListener listener) {
        setPositiveButton(R.string.ok, listener);
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
    }

    /**
     * An empty name is hidden; the type is a CallLog.Calls type and picks the direction icon.
     */
    public void showCallLog(String name, String number, String time, int type) {
        nameView.setText(name);
        // GONE rather than INVISIBLE, so a null or empty name takes no room in the layout.
        nameView.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
        numberView.setText(number);
        timeView.setText(time);
        // Any type other than outgoing or missed falls back to the incoming icon, whatever other
        // CallLog.Calls value it holds.
        if (type == CallLog.Calls.OUTGOING_TYPE) {
            typeView.setImageResource(R.drawable.calllogs_outgiong_icon);
        } else if (type == CallLog.Calls.MISSED_TYPE) {
            typeView.setImageResource(R.drawable.calllogs_missed_icon);
        } else {
            typeView.setImageResource(R.drawable.calllogs_incoming_icon);
        }
        // show comes last, so the dialog appears with the entry already filled in.
        show();
    }
}
