/*
 * Shows a blocked-call alert as a floating overlay window, as a notification, or both, driven by
 * start and stop intent actions. The start action builds the overlay from a BlockCallParcel and
 * adds it through WindowManager. It also posts a delayed handler message that later removes it.
 * The stop action removes the overlay at once only when no delay was set, then stops the service.
 * The fields dialogView, attachListener and dismissDelay are shared by the start path, the
 * handler, the detach callback and dismissDialog. While dialogView is non-null, no second overlay
 * is created.
 */
package com.pelmetro.callfilter.service.call;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.util.CallInfo;
import com.pelmetro.callfilter.util.DisplayUtil;
import com.pelmetro.callfilter.util.CallFilterSettings;
import com.pelmetro.callfilter.widget.stats.EventLogger;
import com.pelmetro.callfilter.widget.stats.BlockCountHelper;
import com.pelmetro.callfilter.widget.BlockNotificationHelper;

public class BlockCallNotifyService extends Service {
    private static final String TAG = BlockCallNotifyService.class.getSimpleName();

    /**
     * Non-null only while an overlay is shown or being built; every removal path sets it back to
     * null so the next start action can show a new one.
     */
    View dialogView = null;
    /**
     * Held as Object and cast where used, so the View.OnAttachStateChangeListener type is only
     * touched behind the API-level checks.
     */
    private Object attachListener = null;

    @Override
    public IBinder onBind(final Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        // Null intents or actions return START_NOT_STICKY, while every other path ends in
        // START_STICKY.
        if (intent == null) {
            return Service.START_NOT_STICKY;
        }

        final String action = intent.getAction();

        if (action == null) {
            return Service.START_NOT_STICKY;
        }
        if (action.equals("com.pelmetro.callfilter.start_block_notify")) {
            boolean showBlockDialog = intent.getBooleanExtra("extra_show_block_dialog", false);
            boolean showBlocNotification = intent.getBooleanExtra("extra_show_bloc_notification", false);

            // The dialog is shown only if the caller asked for it and the user setting allows it.
            if (showBlockDialog && CallFilterSettings.isBlockDialogEnabled()) {
                final BlockCallParcel info = intent.getParcelableExtra("extra_block_dialog_parcel_info");
                // A start action arriving while an overlay is still shown skips building a new
                // one, but the event below is still logged.
                if (dialogView == null) {

                    try {
                        // A null parcel throws here, and the catch below resets the state.
                        dismissDelay = info.time;

                        // keep the auto-dismiss delay within bounds
                        if (dismissDelay > 8000) {
                            dismissDelay = 4000;
                        } else if (dismissDelay < 0) {
                            dismissDelay = 0;
                        }
                        if (dismissDelay > 0) {
                            this.handler.sendEmptyMessageDelayed(0, dismissDelay);
                        }

                        final String number = info.number;
                        final String name = info.name;
                        final String memo = info.memo;

                        final WindowManager winManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
                        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        dialogView = inflater.inflate(R.layout.block_call_dailog_layout, null);
                        // Non-focusable, so the overlay does not take key input from the app
                        // underneath.
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.MATCH_PARENT
                                , WindowManager.LayoutParams.WRAP_CONTENT
                                , WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
                                , WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                , PixelFormat.TRANSPARENT);
                        params.windowAnimations = android.R.style.Animation_Dialog;
                        params.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
                        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
                        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
                        // Leaves a 40dp margin split across both sides of the screen.
                        params.width = outMetrics.widthPixels - DisplayUtil.dpToPx(this, 40.0F);
                        // Offset from the top is 12dp, raised to 80dp from Lollipop on. For
                        // example, at density 2.0 this gives 160px.
                        params.y = (int) (12 * outMetrics.density);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            params.y = (int) (80 * outMetrics.density);
                        }

                        boolean numberEmpty = TextUtils.isEmpty(number);
                        boolean nameEmpty = TextUtils.isEmpty(name);
                        boolean memoEmpty = TextUtils.isEmpty(memo);

                        // If all three fields are empty, text1 shows the private-number string and
                        // the other two stay as laid out. Otherwise each empty field is hidden
                        // individually.
                        if (numberEmpty && nameEmpty && memoEmpty) {
                            ((TextView) dialogView.findViewById(R.id.text1)).setText(R.string.calldialog_private_number);
                        } else {
                            if (numberEmpty) {
                                dialogView.findViewById(R.id.text1).setVisibility(View.GONE);
                            } else {
                                ((TextView) dialogView.findViewById(R.id.text1)).setText(number);
                            }

                            if (nameEmpty) {
                                dialogView.findViewById(R.id.text2).setVisibility(View.GONE);
                            } else {
                                ((TextView) dialogView.findViewById(R.id.text2)).setText(name);
                            }

                            if (memoEmpty) {
                                dialogView.findViewById(R.id.text3).setVisibility(View.GONE);
                            } else {
                                ((TextView) dialogView.findViewById(R.id.text3)).setText(memo);
                            }
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && attachListener == null && dialogView != null) {
                            attachListener = new View.OnAttachStateChangeListener() {
                                @Override
                                public void onViewAttachedToWindow(View v) {
                                }

                                // Clears the shared state when the window drops the view for any
                                // reason. The listener is removed first because
                                // removeAttachListener needs dialogView to still be set.
                                @Override
                                public void onViewDetachedFromWindow(View v) {
                                    removeAttachListener();
                                    dialogView = null;
                                }
                            };
                            dialogView.addOnAttachStateChangeListener((View.OnAttachStateChangeListener) attachListener);
                        }
                        winManager.addView(dialogView, params);
                    } catch (Exception e) {
                        e.printStackTrace();
                        removeAttachListener();
                        dialogView = null;
                    }
                }
                EventLogger.logEvent(getApplication(), 4);
                BlockCountHelper.sendEvent("50_callNotifyEvent", "50_showBlockDia");
            }

            if (showBlocNotification) {
                final CallInfo info = intent.getParcelableExtra("extra_block_notification_call_info");
                BlockNotificationHelper.showNotification(this, info);
                
                // Event 5 counts a notification shown without a dialog request. Event 4 above
                // already covers the combined case.
                if(!showBlockDialog){
                	EventLogger.logEvent(getApplication(), 5);
                }
                BlockCountHelper.sendEvent("50_callNotifyEvent", "50_showBlockNotify");
            }

        } else if (action.equals("com.pelmetro.callfilter.stop_block_notify")) {
            // A positive delay leaves dismissal to the pending handler message.
            if (dismissDelay <= 0) {
                dismissDialog();
            }
            this.stopSelf();
        }
        return Service.START_STICKY;
    }

    @SuppressLint("NewApi")
    final void removeAttachListener() {
        // Does nothing once dialogView is null. Callers must run it before clearing dialogView, or
        // attachListener stays set and the next overlay gets no listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && dialogView != null && attachListener != null) {
            dialogView.removeOnAttachStateChangeListener((View.OnAttachStateChangeListener) attachListener);
            attachListener = null;
        }
    }

    /**
     * Uses the Looper of the thread that creates the service. Message 0 is the one posted with
     * dismissDelay.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    dismissDialog();
                    break;
                }
            }
        }
    };

    private void dismissDialog() {
        if (dialogView != null) {
            // Removing the listener before removeView keeps the detach callback from also running.
            // dialogView is then cleared here directly.
            removeAttachListener();

            final WindowManager winManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            try {
                winManager.removeView(dialogView);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            dialogView = null;
        }
    }

    /**
     * Holds the last clamped delay in milliseconds. The stop action reads it to decide whether to
     * dismiss immediately.
     */
    private long dismissDelay = 0;

}
