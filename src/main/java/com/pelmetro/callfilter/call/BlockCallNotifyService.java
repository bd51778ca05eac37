/*
 * Shows a floating notice over other apps when a call has been blocked, plus an optional
 * blocked-call notification, driven by start and stop actions sent to this service. The start
 * action builds the overlay in showBlockDialog and, when the call info carries a positive
 * duration, queues a handler message that removes it and stops the service after that delay.
 * overlayView is the shared state: hideOverlay and a detach listener both clear it, and
 * showBlockDialog does nothing while it is set. The stop action removes the overlay at once only
 * when no dismissal delay was set.
 */
package com.pelmetro.callfilter.call;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.service.BaseForegroundService;
import com.pelmetro.callfilter.util.CallInfo;

import app.compat.CompatFacade;
import app.compat.DisplayUtils;
import app.compat.PermissionHelper;
import app.compat.SdkVersion;

import app.helpers.NotificationHelper;

import app.analytics.Analytics2;
import app.analytics.Analytics3;

public class BlockCallNotifyService extends BaseForegroundService {

    /**
     * Non-null while an overlay is attached or being attached; showBlockDialog uses it as the
     * guard against a second overlay.
     */
    public View overlayView = null;
    /**
     * Held as Object and cast to View.OnAttachStateChangeListener where used; created only when
     * SdkVersion.isHoneycombMr2OrLater() holds.
     */
    public Object overlayDetachListener = null;

    /**
     * Message 0 is the timed dismissal queued by showBlockDialog; it removes the overlay and ends
     * the service. The no-argument Handler uses the looper of the thread that constructs the
     * service.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                hideOverlay();
                stopSelf();
            }
        }
    };

    /**
     * Clamped overlay lifetime in milliseconds for the last shown call; 0 means no timer was
     * queued.
     */
    public long dismissDelay = 0;

    /**
     * If the overlay is detached by other means, the callback drops the listener and overlayView,
     * so a later call can show a new overlay and hideOverlay skips removing it again.
     */
    @SuppressLint("NewApi")
    public final void addDetachListener() {
        if (SdkVersion.isHoneycombMr2OrLater()) {
            if (overlayDetachListener == null && overlayView != null) {
                overlayDetachListener = new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {

                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        removeDetachListener();
                        overlayView = null;
                    }
                };
                overlayView.addOnAttachStateChangeListener((View.OnAttachStateChangeListener) overlayDetachListener);
            }
        }
    }

    /**
     * Does nothing when either reference is already null, so hideOverlay and the detach callback
     * can both call it.
     */
    @SuppressLint("NewApi")
    public final void removeDetachListener() {
        if (SdkVersion.isHoneycombMr2OrLater()) {
            if (overlayView != null && overlayDetachListener != null) {
                overlayView.removeOnAttachStateChangeListener((View.OnAttachStateChangeListener) overlayDetachListener);
                overlayDetachListener = null;
            }
        }
    }

    /**
     * The listener is removed before removeView so this removal does not run the detach callback.
     * The IllegalArgumentException removeView throws for a view it does not hold is logged, and
     * overlayView is cleared either way.
     */
    public final void hideOverlay() {
        if (overlayView != null) {
            removeDetachListener();
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            try {
                wm.removeView(overlayView);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            overlayView = null;
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * A restart of this sticky service delivers a null intent, and a null or missing action ends
     * it straight away.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        String action = intent.getAction();
        if (action == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // Runs before the action is checked, so it also applies to the stop action and to unknown
        // actions.
        startForegroundIfRequested(intent, this);

        if (action.equals("com.pelmetro.callfilter.start_block_notify")) {
            boolean showDialog = intent.getBooleanExtra("extra_show_block_dialog", false);
            boolean showNotification = intent.getBooleanExtra("extra_show_bloc_notification", false);

            // Without overlay permission the service stops, but the notification branch below
            // still runs.
            if (showDialog) {
                if (PermissionHelper.hasOverlayPermission()) {
                    BlockCallParcel callInfo = intent.getParcelableExtra("extra_block_dialog_parcel_info");
                    showBlockDialog(callInfo);
                    Analytics3.reportActive(getApplication(), 4);
                    Analytics2.logFlurryEvent("50_callNotifyEvent", "50_showBlockDia");
                } else {
                    stopSelf();
                }
            }
            if (showNotification) {
                CallInfo callInfo = intent.getParcelableExtra("extra_block_notification_call_info");
                NotificationHelper.showCallBlockedNotification(this, callInfo);
                // Report 5 is sent only when no dialog was requested, so a request for both sends
                // only report 4, and only if the overlay permission is present.
                if (!showDialog) {
                    Analytics3.reportActive(getApplication(), 5);
                }
                Analytics2.logFlurryEvent("50_callNotifyEvent", "50_showBlockNotify");
            }

            // When a dialog was requested the service keeps running, so the overlay has an owner
            // until the timer or a stop action ends it.
            if (!showDialog) {
                stopSelf();
            }
        } else if (action.equals("com.pelmetro.callfilter.stop_block_notify")) {
            // With a positive delay the overlay is left for the queued handler message to remove.
            if (dismissDelay <= 0) {
                hideOverlay();
            }
            stopSelf();
        }

        return START_STICKY;
    }

    /**
     * Shows at most one overlay: a call while one is visible is ignored, including its duration.
     */
    public final void showBlockDialog(BlockCallParcel callInfo) {
        if (overlayView == null) {
            try {
                dismissDelay = callInfo.getDuration();
                // Example: 9000 ms becomes 4000, 5000 stays 5000, and -1 becomes 0, in which case
                // no timer is queued and the overlay stays until a stop action or a detach.
                if (dismissDelay > 8000) {
                    dismissDelay = 4000;
                } else if (dismissDelay < 0) {
                    dismissDelay = 0;
                }

                if (dismissDelay > 0) {
                    handler.sendEmptyMessageDelayed(0, dismissDelay);
                }

                String line1 = callInfo.getLine1();
                String line2 = callInfo.getLine2();
                String line3 = callInfo.getLine3();

                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                overlayView = inflater.inflate(R.layout.block_call_dailog_layout, null);
                // Not focusable, so key input keeps going to the app underneath; the window type
                // comes from CompatFacade, given TYPE_SYSTEM_ERROR.
                LayoutParams lp = new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT,
                        CompatFacade.getOverlayType(LayoutParams.TYPE_SYSTEM_ERROR),
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSPARENT);

                lp.windowAnimations = android.R.style.Animation_Dialog;
                // Turns the screen on and shows over the lock screen when a call arrives while the
                // device is locked.
                lp.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
                lp.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
                lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
                lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Leaves 40 dp of width, centred by the gravity above; lp.y is the pixel offset
                // from the top, 80 dp on Lollipop and later and 12 dp before, e.g. 80 × 2.0 = 160
                // px on a density-2 screen.
                lp.width = dm.widthPixels - DisplayUtils.dpToPx(this, 40.0F);
                int margin = SdkVersion.isLollipopOrLater() ? 80 : 12;
                lp.y = (int) (margin * dm.density);

                boolean line1Empty = TextUtils.isEmpty(line1);
                boolean line2Empty = TextUtils.isEmpty(line2);
                boolean line3Empty = TextUtils.isEmpty(line3);

                // With all three lines empty only text1 is used, showing the private-number
                // string; otherwise each empty line is hidden with GONE and the rest show their
                // text.
                if (line1Empty && line2Empty && line3Empty) {
                    TextView tv = (TextView) overlayView.findViewById(R.id.text1);
                    tv.setText(R.string.calldialog_private_number);
                } else {
                    if (line1Empty) {
                        overlayView.findViewById(R.id.text1).setVisibility(View.GONE);
                    } else {
                        TextView tv = (TextView) overlayView.findViewById(R.id.text1);
                        tv.setText(line1);
                    }

                    if (line2Empty) {
                        overlayView.findViewById(R.id.text2).setVisibility(View.GONE);
                    } else {
                        TextView tv = (TextView) overlayView.findViewById(R.id.text2);
                        tv.setText(line2);

                    }

                    if (line3Empty) {
                        overlayView.findViewById(R.id.text3).setVisibility(View.GONE);
                    } else {
                        TextView tv = (TextView) overlayView.findViewById(R.id.text3);
                        tv.setText(line3);
                    }
                }

                // Registered before addView so a detach right after attaching is still seen.
                addDetachListener();
                wm.addView(overlayView, lp);
            } catch (Exception e) {
                e.printStackTrace();
                removeDetachListener();
                overlayView = null;
            }
        }
    }
}
