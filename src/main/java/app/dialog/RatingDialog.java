/*
 * Shows a prompt asking the user to rate the app or contact support, gated by a stored block
 * count. showIfEligible is the entry point: it checks the stored done flag, asks shouldShow
 * whether the count is a trigger value, checks the network, then builds, overlays and shows the
 * dialog. The static current field tracks the instance on screen, so a newly built dialog or
 * dismissCurrent can close it. Either button stores the done flag, after which showIfEligible
 * stops offering the prompt.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.util.NetworkUtils;
import app.dialog2.BaseDialog;
import app.list.AppSettings;

public class RatingDialog extends BaseDialog {
    /**
     * Set only when super.show() succeeds, and cleared by any instance's dismiss.
     */
    public static RatingDialog current = null;
    public Context context = null;

    @Override
    public void dismiss() {
        RatingDialog.current = null;
        super.dismiss();
    }

    @Override
    public boolean show() {
        if (super.show()) {
            RatingDialog.current = this;
            return true;
        }
        return false;
    }

    public RatingDialog(Context context) {
        super(context);
        this.context = context;
        View contentView = setContentLayout(R.layout.dialog_rating_layout);

        View GPButton = contentView.findViewById(R.id.rating_gp_button);
        GPButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is stored before the intent is launched, so the prompt is not offered
                // again even if starting the store page fails.
                AppSettings.getInstance().putBoolean2("isRatingDone", true);

                Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.pelmetro.callfilter"));
                // NEW_TASK is needed because the held context may not be an Activity.
                goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RatingDialog.this.context.startActivity(goToMarket);

                dismiss();
            }
        });

        View contactButton = contentView.findViewById(R.id.rating_contactus_button);
        contactButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Contacting support counts as done too, so the prompt is never offered after
                // either choice.
                AppSettings.getInstance().putBoolean2("isRatingDone", true);

                Intent intent = new Intent();
                intent.setClass(MyApplication.getAppContext(), SingleFragmentActivity.class);
                intent.putExtra("extra_fragment_type", 9);
                intent.putExtra("extraContactUs", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RatingDialog.this.context.startActivity(intent);

                dismiss();
            }
        });

        // Closing an earlier rating dialog keeps only one on screen; its dismiss also clears
        // current until this instance's show sets it again.
        if (current != null && current.isShowing())
            current.dismiss();
    }

    /**
     * @return 평가참여 다이얼로그 출력 여부
     */
    public static boolean showIfEligible(Context context, DialogInterface.OnDismissListener onDismissListener) {
        boolean showed = false;
        if(!AppSettings.getInstance().getBool("isRatingDone")) {
            long blockCnt = AppSettings.getInstance().getLong("blockCnt");
            if (RatingDialog.shouldShow(blockCnt)) {
                // When offline the flag is left untouched, so a later call with the same count can
                // still show the dialog.
                if (NetworkUtils.isNetworkAvailable(context, false, false)) {
                    RatingDialog dialog = new RatingDialog(context);
                    dialog.setOnDismissListener(onDismissListener);
                    dialog.makeOverlay();
                    dialog.show();
                    showed = true;
                }
            }
        }
        // True whenever show() was called on a new dialog, false when any gate failed.
        return showed;
    }

    // 차단 횟수가 정해진 값일 때만 표시, 20회를 넘으면 평가 완료로 처리
    public static boolean shouldShow(long blockCnt) {
        // Worked cases: 4 or 20 return true; 5 returns false; 21 stores isRatingDone and returns
        // false, so every later showIfEligible call stops at the flag check.
        boolean shouldShow = false;

        if (blockCnt > 20) {
            AppSettings.getInstance().putBoolean2("isRatingDone", true);
        }
        else {
            long[] list = { 4, 20 };

            for (int i = 0; i < list.length; i++) {
                if (blockCnt == list[i]) {
                    shouldShow = true;
                    break;
                }
            }
        }
        return shouldShow;
    }

    public static void dismissCurrent() {
        if(RatingDialog.current != null && RatingDialog.current.isShowing())
            RatingDialog.current.dismiss();
    }
}
