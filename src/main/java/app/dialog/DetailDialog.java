/*
 * Shows a detail dialog whose get-pro button and second message line are both hidden when the
 * constructor's flag is false. Tapping the button logs an analytics event, opens another activity
 * through AppUtils and dismisses the dialog.
 */
package app.dialog;

import android.content.Context;
import android.view.View;

import com.pelmetro.callfilter.R;
import app.analytics.Analytics2;
import app.compat.AppUtils;
import app.dialog2.BaseDialog;

public class DetailDialog extends BaseDialog {
    public DetailDialog(Context activity, boolean showProButton) {
        super(activity);
        View layout = setContentLayout(R.layout.dialog_idd_detail_layout);

        // Both lookups are null-checked, so a layout without the button frame or the second line
        // still builds the dialog.
        View getProButton =  layout.findViewById(R.id.get_pro_button_frame);
        if (getProButton != null) {
            getProButton.setVisibility(showProButton ? View.VISIBLE : View.GONE);
            getProButton.setOnClickListener(v -> onGetProClicked(v));
        }

        if (!showProButton) {
            View secondLine = layout.findViewById(R.id.second_line_msg);
            if (secondLine != null) {
                secondLine.setVisibility(View.GONE);
            }
        }
    }

    private void onGetProClicked(View v) {
        Analytics2.logFlurryEvent("50_clickGetPro", "50_email");
        AppUtils.openFragmentActivity(v.getContext());
        dismiss();
    }

}
