/*
 * Runs the charging-screen tutorial: it lets the user turn the feature on, close the tutorial, or
 * decline ("not now"), and it records the choice in AppSettings and PrefStore. onAttach reads two
 * launch flags from the arguments. onCreateView then picks a first-run layout (confirm plus "not
 * now") or a later layout (confirm plus close) and wires the buttons. Confirm and close share
 * clickListener, which stores the choice, marks the tutorial as shown once and leaves the host
 * activity. The "not now" path may first show a warning dialog before it turns protection off.
 * onResume reapplies system UI flags, once after a 300 ms delay when asked to.
 */
package com.pelmetro.callfilter.lockscreen.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.ReceiverManager;
import com.pelmetro.callfilter.R;
import app.dialog.MessageConfirmDialog;
import app.intro.RealmFragment;
import com.pelmetro.callfilter.lockscreen.activity.LockScreenMainActivity;
import app.compat.DisplayUtils;
import app.compat.SdkVersion;
import app.compat.AppInfo;
import app.compat.AppUtils;
import app.list.AppSettings;
import app.analytics.Analytics2;
import app.analytics.Analytics;
import com.pelmetro.callfilter.widget.InternalBrowserUrlSpan;
import app.helpers.DeviceEnvironment;
import app.prefs.PrefStore;

public class ChargingScreenTutorialFragment extends RealmFragment {
    /**
     * Defaults to true and is replaced in onAttach. Together with a missing "showChargingScreen"
     * setting it selects first-run mode, both when the view is built and again at click time.
     */
    private boolean launchFromChargingScreen = true;
    /**
     * One-shot flag: the first onResume reads it and clears it, so only that resume can take the
     * delayed system UI path.
     */
    private boolean postAdjustSystemUi = false;
    /**
     * Set by the warning dialog's link or its "know more" button. Read by the dialog's OK button
     * to choose between the disable_after_more and disable_directly analytics labels.
     */
    private boolean learnMoreClicked = false;
    /**
     * Stays 0 unless first-run mode gives the confirm button its "try it" text. clickListener
     * compares it against that resource to decide whether to log csTryItInTutor.
     */
    private int confirmButtonTextRes = 0;

    /**
     * Declines the feature by writing 0 to "showChargingScreen" first, so the setting is stored
     * even when the fragment is detached. The receiver and service teardown only happens while an
     * activity is present.
     */
    private void finishTutorial() {
        AppSettings.getInstance().putInt2("showChargingScreen", 0);

        if (getActivity() != null) {
            if (SdkVersion.isOreoOrLater()) {
                ReceiverManager.unregister("ChargingScreenReceivers");
            }
            AppUtils.stopFuncService(getActivity());
            getActivity().finish();
        }
    }

    /**
     * The argument keys must stay identical to the ones onAttach reads, character for character. A
     * mismatch silently falls back to the defaults there.
     */
    public static ChargingScreenTutorialFragment newInstance(boolean launchFromChargingScreen, boolean postAdjustSystemUi) {
        Bundle args = new Bundle();
        args.putBoolean("extra_launch_from_charging_screen", launchFromChargingScreen);
        args.putBoolean("extra_post_adjust_system_ui;", postAdjustSystemUi);
        ChargingScreenTutorialFragment fragment = new ChargingScreenTutorialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the launch flags as soon as a context is attached, before onCreateView needs them. If
     * the arguments bundle or a key is absent, the defaults apply: true for
     * launchFromChargingScreen and false for postAdjustSystemUi.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            launchFromChargingScreen = bundle.getBoolean("extra_launch_from_charging_screen", true);
            postAdjustSystemUi = bundle.getBoolean("extra_post_adjust_system_ui;", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.lockscreen_fragment_charging_screen_tutorial_layout, container, false);
        // Returning true consumes every touch on the root view, so touches are not passed on to
        // whatever lies beneath the tutorial.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Only in the Hong Kong region, and while DeviceEnvironment reports the app as not
        // enabled, does the tutorial show the alternate detail text and a tappable "more detail"
        // group that opens the version_vs_link page. In all other cases the group is hidden.
        if (AppInfo.isHongKongRegion() && !DeviceEnvironment.isAppEnabled()) {
            ((TextView) rootView.findViewById(R.id.tv_charging_assistant_detail_msg)).setText(R.string.lockscreen_charging_detail_hk);
            View moreDetailPanel = rootView.findViewById(R.id.more_detail_group);
            moreDetailPanel.setVisibility(View.VISIBLE);
            moreDetailPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics2.logFlurryEvent("50_ls_click_more_in_tutor", "itemSel");
                    Bundle bundle = new Bundle();
                    bundle.putString("page", "intro");
                    Analytics.logPurchaseEvent(getActivity(), "Cs_Intro_Learn_More", bundle);
                    getActivity().startActivity(AppUtils.createWebIntent(getActivity(), getString(R.string.version_vs_link)
                            , 0, false, false, false));
                }
            });
        } else {
            ((TextView) rootView.findViewById(R.id.tv_charging_assistant_detail_msg)).setText(R.string.lockscreen_charging_detail);
            rootView.findViewById(R.id.more_detail_group).setVisibility(View.GONE);
        }

        final View notNowBtn = rootView.findViewById(R.id.not_now_button);
        final View closeBtn = rootView.findViewById(R.id.close_btn);
        TextView confirmBtn = (TextView) rootView.findViewById(R.id.confirm_button);
        // The confirm button always uses clickListener. The close button joins it only in the
        // later (non-first-run) layout.
        confirmBtn.setOnClickListener(clickListener);

        // Example: on a first launch from the charging screen, with no "showChargingScreen"
        // stored, the button reads "try it" and "not now" replaces the close button. Once a value
        // is stored, the close layout is used.
        if (!AppSettings.getInstance().hasSetting("showChargingScreen") && launchFromChargingScreen) {
            confirmBtn.setText(R.string.lockscreen_charging_tutorial_try_it);
            confirmButtonTextRes = R.string.lockscreen_charging_tutorial_try_it;
            closeBtn.setVisibility(View.GONE);
            notNowBtn.setVisibility(View.VISIBLE);
            // "Not now" bypasses clickListener. If the app is not enabled, it asks for
            // confirmation through a dialog. Otherwise it declines at once and marks the tutorial
            // as shown.
            notNowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.logItemSelected(MyApplication.getAppContext(), "csNotNowInTutor");
                    if (!DeviceEnvironment.isAppEnabled()) {
                        final MessageConfirmDialog warningDialog = new MessageConfirmDialog(getContext());
                        String lsNotification = getString(R.string.adv_settings_disable_lockscreen_real_time_protect_word);
                        String msg = getString(R.string.lockscreen_charging_tutorial_not_now_lockscreen_msg, lsNotification);
                        // The span is placed over exactly the inserted word. It starts where that
                        // word appears in the formatted message and is as long as the word.
                        int startPos = msg.indexOf(lsNotification);
                        SpannableStringBuilder dialogMsg = new SpannableStringBuilder();
                        dialogMsg.append(msg);
                        // Clicking the linked word logs the event, remembers that "learn more" was
                        // used, lets the base span handle the link, and closes the dialog.
                        dialogMsg.setSpan(new InternalBrowserUrlSpan(getString(R.string.version_vs_link), false) {
                            @Override
                            public void onClick(View widget) {
                                Analytics2.logFlurryEvent("50_ls_disable_warn_shown_in_tutor", "click_text_link");
                                Bundle bundle = new Bundle();
                                bundle.putString("page", "intro_dialog_wording");
                                Analytics.logPurchaseEvent(getActivity(), "Cs_Intro_Learn_More", bundle);
                                learnMoreClicked = true;
                                super.onClick(widget);
                                warningDialog.dismiss();
                            }
                        }, startPos, startPos + lsNotification.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        warningDialog.setMessageTitle(dialogMsg);
                        warningDialog.setFirstButtonText(R.string.know_more);
                        warningDialog.setFirstListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The listener acts only when the dialog reports BUTTON_POSITIVE
                                // as the button id. Any other value returns without logging or
                                // opening the page.
                                if (!(DialogInterface.BUTTON_POSITIVE == which)) {
                                    return;
                                }
                                Analytics2.logFlurryEvent("50_ls_disable_warn_shown_in_tutor", "click_button");
                                Bundle bundle = new Bundle();
                                bundle.putString("page", "intro_dialog_button");
                                Analytics.logPurchaseEvent(getActivity(), "Cs_Intro_Learn_More", bundle);
                                // Setting this before opening the page means a later OK in this
                                // dialog is logged as disabling after reading more.
                                learnMoreClicked = true;
                                Intent intent = AppUtils.createWebIntent(getContext(), getString(R.string.version_vs_link)
                                        , 0, false, false, false);
                                getContext().startActivity(intent);
                            }
                        });
                        warningDialog.setSecondButtonText(R.string.ok);
                        // Confirms the decline. It turns off real-time protection, stores 0 for
                        // "showChargingScreen", marks the tutorial as shown, then repeats
                        // finishTutorial's teardown: the receiver is unregistered on Oreo and
                        // later, the service is stopped and the activity finishes.
                        warningDialog.setSecondListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!(DialogInterface.BUTTON_POSITIVE == which)) {
                                    return;
                                }
                                if (learnMoreClicked) {
                                    Analytics2.logFlurryEvent("50_ls_disable_warn_shown_in_tutor", "disable_after_more");
                                } else {
                                    Analytics2.logFlurryEvent("50_ls_disable_warn_shown_in_tutor", "disable_directly");
                                }
                                // track click event
                                Bundle bundle = new Bundle();
                                bundle.putString("page", "intro");
                                Analytics.logPurchaseEvent(getActivity(), "Cs_Intro_Confirm_Disable", bundle);

                                // disable lockscreen in tutorial
                                AppSettings.getInstance().putBoolean2("enableRealTimeProtect", false);
                                AppSettings.getInstance().putInt2("showChargingScreen", 0);
                                PrefStore.getInstance().putBoolean("prefCSTutorialDisplayed", true);

                                if (SdkVersion.isOreoOrLater()) {
                                    ReceiverManager.unregister("ChargingScreenReceivers");
                                }
                                AppUtils.stopFuncService(getActivity());
                                getActivity().finish();
                            }
                        });
                        // Cancelling keeps the tutorial open and only logs the cancel and
                        // reapplies the window's system UI flags.
                        warningDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Analytics2.logFlurryEvent("50_ls_disable_warn_shown_in_tutor", "cancel");
                                restoreSystemUi();
                            }
                        });
                        warningDialog.show();
                    } else {
                        // With the app enabled, no warning is needed. finishTutorial stores the
                        // decline, and the tutorial is then marked as shown.
                        finishTutorial();
                        PrefStore.getInstance().putBoolean("prefCSTutorialDisplayed", true);
                        getActivity().finish();
                    }
                }
            });
        } else {
            // In the later layout the close button takes the shared clickListener path. Outside
            // first-run mode, that path changes no settings before leaving.
            closeBtn.setVisibility(View.VISIBLE);
            closeBtn.setOnClickListener(clickListener);
            notNowBtn.setVisibility(View.GONE);
        }
        View blockCallIcon = rootView.findViewById(R.id.icon_block_call);
        View busyIcon = rootView.findViewById(R.id.icon_no_disturb);

        // Each icon gets its own listener instance. Both instances choose the analytics page from
        // the clicked view's id.
        blockCallIcon.setOnClickListener(createIconClickListener());
        busyIcon.setOnClickListener(createIconClickListener());
        // Runs once, on the first layout pass, because the listener removes itself first; a second
        // pass would shrink the margins again. On a screen that is not tall and under 640 dp high,
        // both blocks apply: a 40 px top margin becomes 34 px, then 17 px.
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                rootView.removeOnLayoutChangeListener(this);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    if (!DisplayUtils.isTallScreen(activity)) {
                        scaleTopMargin(rootView.findViewById(R.id.iv_big_icon), 0.85f);
                        scaleTopMargin(rootView.findViewById(R.id.tv_big_title), 0.85f);
                        scaleTopMargin(rootView.findViewById(R.id.tv_charging_assistant_detail_msg), 0.85f);
                    }
                    if (DisplayUtils.getScreenHeightDp(activity) < 640) {
                        scaleTopMargin(rootView.findViewById(R.id.iv_big_icon), 0.5f);
                        scaleTopMargin(rootView.findViewById(R.id.tv_big_title), 0.5f);
                        scaleTopMargin(rootView.findViewById(R.id.tv_charging_assistant_detail_msg), 0.5f);
                        scaleHeight(rootView.findViewById(R.id.left_line), 0.5f);
                        scaleHeight(rootView.findViewById(R.id.right_line), 0.5f);
                    }
                }
            }
        });
        return rootView;
    }

    private View.OnClickListener createIconClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = null;
                // Any other id leaves bundle null, so nothing is logged.
                switch (v.getId()) {
                    case R.id.icon_block_call:
                        bundle = new Bundle();
                        bundle.putString("page", "block_all");
                        break;
                    case R.id.icon_no_disturb:
                        bundle = new Bundle();
                        bundle.putString("page", "quiet_mode");
                        break;
                }
                if (bundle != null) {
                    Analytics.logPurchaseEvent(getActivity(), "Cs_Intro_Click_Icon", bundle);
                }
            }
        };
    }

    /**
     * Multiplies the pixel height stored in the layout params. The compound assignment truncates
     * to int, so a height of 25 with a ratio of 0.5 becomes 12. A null view or null params is left
     * unchanged.
     */
    private void scaleHeight(View view, float ratio) {
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height *= ratio;
                view.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Under PercentRelativeLayout, the percentage is scaled instead of the pixel margin, because
     * the percent helper recomputes the margin from it. Percent params without layout info are
     * left unchanged. Any other params are treated as MarginLayoutParams, and the pixel margin is
     * truncated after scaling.
     */
    private void scaleTopMargin(View view, float ratio) {
        if (view != null) {
            if (view.getLayoutParams() instanceof PercentRelativeLayout.LayoutParams) {
                PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) view.getLayoutParams();
                PercentLayoutHelper.PercentLayoutInfo info = layoutParams.getPercentLayoutInfo();
                if (info != null) {
                    info.topMarginPercent *= ratio;
                    view.setLayoutParams(layoutParams);
                }
            } else {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                layoutParams.topMargin *= ratio;
                view.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Shared by the confirm and close buttons. In first-run mode, close declines through
     * finishTutorial and confirm stores 1 for "showChargingScreen". In every mode it then handles
     * the first-display bookkeeping and leaves the host.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AppSettings.getInstance().hasSetting("showChargingScreen") && launchFromChargingScreen) {
                if (v.getId() == R.id.close_btn) {
                    finishTutorial();
                } else if (v.getId() == R.id.not_now_button) {
                    Analytics.logItemSelected(MyApplication.getAppContext(), "csNotNowInTutor");
                    finishTutorial();
                } else {
                    AppSettings.getInstance().putInt2("showChargingScreen", 1);
                    if (confirmButtonTextRes == R.string.lockscreen_charging_tutorial_try_it) {
                        // 直接試用
                        Analytics.logItemSelected(MyApplication.getAppContext(), "csTryItInTutor");
                    }
                }
            }

            // 若尚未記錄，則記錄教學對話方塊已顯示
            if (!PrefStore.getInstance().getBoolean("prefCSTutorialDisplayed")) {
                PrefStore.getInstance().putBoolean("prefCSTutorialDisplayed", true);
                // Only when the app is not enabled does the first display sync
                // enableRealTimeProtect with the choice: true if "showChargingScreen" is 1,
                // otherwise false.
                if (!DeviceEnvironment.isAppEnabled()) {
                    if (AppSettings.getInstance().getInt("showChargingScreen") == 1) {
                        AppSettings.getInstance().putBoolean2("enableRealTimeProtect", true);
                    } else {
                        AppSettings.getInstance().putBoolean2("enableRealTimeProtect", false);
                    }
                }
                // The local broadcast only reaches receivers registered with LocalBroadcastManager
                // in this process, and it is sent only on the first recorded display.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.pelmetro.callfilter.action.charging_tutorial_1st_shown"));
            }
            // A lock screen host is dismissed through its own method. Any other host activity is
            // simply finished.
            if (getActivity() instanceof LockScreenMainActivity) {
                ((LockScreenMainActivity) getActivity()).dismissLockScreen();
            } else {
                getActivity().finish();
            }
        }
    };

    /**
     * Makes the status bar visible again without changing the layout. It clears the window's
     * FULLSCREEN flag and, except on Xiaomi and below Jelly Bean, removes
     * SYSTEM_UI_FLAG_FULLSCREEN while keeping stable, full-screen layout. On KitKat and later it
     * also hides the navigation bar in sticky immersive mode, so it reappears only briefly after a
     * swipe.
     */
    private void restoreSystemUi() {
        if (getActivity() != null) {
            Window window = getActivity().getWindow();
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                    if (SdkVersion.isJellyBeanOrLater()) {
                        int vis = window.getDecorView().getSystemUiVisibility();
                        vis &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
                        vis |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                        if (SdkVersion.isKitKatOrLater()) {
                            vis |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                        }
                        window.getDecorView().setSystemUiVisibility(vis);
                    }
                }
            }
        }
    }

    /**
     * Every resume logs a screen view and restores the system UI. Only the first resume after a
     * launch with postAdjustSystemUi, inside LockScreenMainActivity, waits 300 ms before doing so.
     * If the view is missing on that resume, the flag is still cleared and no restore happens.
     */
    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(getActivity(), getClass());
        if (postAdjustSystemUi) {
            if (getView() != null) {
                if (getActivity() instanceof LockScreenMainActivity) {
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            restoreSystemUi();
                        }
                    }, 300);
                } else {
                    restoreSystemUi();
                }
            }
            postAdjustSystemUi = false;
        } else {
            restoreSystemUi();
        }
    }
}
