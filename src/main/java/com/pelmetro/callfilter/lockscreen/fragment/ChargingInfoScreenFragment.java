/*
 * Drives a lock-screen page shown while the phone charges: a clock and date, the battery
 * percentage with an animated or level-based battery icon, a carousel of database-update status
 * messages, and toggle buttons for quiet or sleep mode, block-all and real-time protection.
 * onStart registers one receiver for system and local broadcasts, and onStop removes it and stops
 * the charging animation timer. Battery broadcasts set the shared plugged flag, which shows or
 * hides the button row and gates the quiet-mode and block-all clicks. The static last-update time
 * and last result message are shared by every instance in the process, so refreshDbInfo starts at
 * most one database check per hour. The host calls animateByProgress as the page slides in, to
 * move, fade and scale its parts.
 */
package com.pelmetro.callfilter.lockscreen.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.callfilter.R;
import app.permission.PermissionResultCallback;
import app.intro.RealmFragment;
import com.pelmetro.callfilter.lockscreen.activity.LockScreenMainActivity;
import com.pelmetro.callfilter.lockscreen.service.ChargingLockScreenService;
import com.pelmetro.callfilter.service.BaseForegroundService;
import com.pelmetro.callfilter.service.UpdateService;
import app.compat.AppUtils;
import app.compat.QuietModePermissionHelper;
import app.compat.WelmeRaUpdater;
import app.compat.AppInfo;
import app.compat.DisplayUtils;
import com.pelmetro.callfilter.util.NetworkUtils;
import app.compat.ZenModeHelper;
import com.pelmetro.callfilter.view.circlescanview.CircleScanView;
import com.pelmetro.callfilter.view.widget.Checkbox;
import com.pelmetro.callfilter.view.widget.DynamicCarouselMessageView;
import app.helpers.DeviceEnvironment;
import com.pelmetro.callfilter.widget.QuietModeManager;
import app.analytics.Analytics2;
import com.pelmetro.callfilter.widget.event.EventType;
import com.pelmetro.callfilter.widget.rxbus.RxBus;
import app.list.AppSettings;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscription;
import rx.functions.Action1;

public class ChargingInfoScreenFragment extends RealmFragment {

    private static final String TAG = ChargingInfoScreenFragment.class.getSimpleName();

    /**
     * One receiver is registered with both the activity and the LocalBroadcastManager and picks
     * its work by action. registerReceivers builds it lazily, and unregisterReceivers drops it, so
     * a new one is made on each onStart.
     */
    private BroadcastReceiver receiver = null;
    private TextView timeView = null;
    private TextView dateView = null;
    private TextView chargingPercentageView = null;
    private ImageView chargingLevelView = null;
    private CircleScanView scanView = null;
    private View functionViewContainer = null;
    private View noDisturbButton = null;
    private View blockAllButton = null;
    private View realtimeProtectButton = null;

    private View databaseRefreshInfoView = null;
    private DynamicCarouselMessageView infoCarousel = null;
    private Checkbox realTimeProtectCheckbox = null;

    private ImageView noDisturbIcon = null;
    private ImageView blockAllIcon = null;
    private ImageView realtimeProtectIcon = null;

    /**
     * Formats the clock and the next-check time as a 24-hour hour:minute. dateFormat gives the
     * standalone day name and month/day, such as "Monday, 03/15".
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("cccc, MM/dd");

    /**
     * Static epoch millis of the last check this screen started, mirrored in the setting
     * "lockscreenLastDbUpdateTime". lastUpdateMessageId stays -1 until an update-finished
     * broadcast stores a result string id, and refreshDbInfo reads any value <= 0 as no result
     * yet.
     */
    private static long lastDbUpdateTime = 0;
    private static int lastUpdateMessageId = -1;

    /**
     * Non-null only while the charging animation runs. animationFrame counts its ticks and is
     * taken modulo the six battery frames.
     */
    private Timer chargingTimer = null;
    private int animationFrame = 0;

    /**
     * Held from onCreate to onDestroy so the bus listener lives as long as the fragment, not just
     * its view.
     */
    private Subscription eventSubscription;

    /**
     * Largest upward shift of the clock and date in pixels, converted from 7dp in onCreateView.
     */
    private int offsetPx = 0;

    /**
     * position runs from 0 up to screenHeight as the page slides in. At position == screenHeight
     * every effect is at rest: no translation, full alpha and full scan scale. position is not
     * clamped above screenHeight, so progress can exceed 1.
     */
    public void animateByProgress(int position, int screenHeight) {

        // A zero height would divide by zero, so the call is ignored, and so is a negative
        // position.
        if (screenHeight <= 0 || position < 0)
            return;

        float progress = (float) position / (float) screenHeight;

        if (functionViewContainer != null) {
            // Example: screenHeight 1000 and position 500 give progress 0.5 and a shift of (500 -
            // 1000) * 0.85 = -425 px, so the buttons trail the page and settle last.
            com.nineoldandroids.view.ViewHelper.setTranslationY(functionViewContainer, ((float) position - (float) screenHeight) * 0.85f);
        }

        if (databaseRefreshInfoView != null) {
            // Squaring makes the info fade in slowly at first: progress 0.5 gives alpha 0.25.
            com.nineoldandroids.view.ViewHelper.setAlpha(databaseRefreshInfoView, progress * progress);
        }

        if (scanView != null && scanView.getVisibility() == View.VISIBLE) {
            // The radius scale goes from 0.65 at progress 0 to 1.0 at progress 1. At progress 0.5
            // it is 1 - 0.5 * 0.35 = 0.825.
            scanView.setScaleRadius(1.0f - (1.0f - progress) * 0.35f);
        }

        // Clock and date start raised by offsetPx and come down to 0. With offsetPx 14 px and
        // progress 0.5 both move by -7 px.
        float OffsetPx = ((progress - 1.0f) * (float) offsetPx);
        if (timeView != null) {
            com.nineoldandroids.view.ViewHelper.setTranslationY(timeView, OffsetPx);
        }

        if (dateView != null) {
            com.nineoldandroids.view.ViewHelper.setTranslationY(dateView, OffsetPx);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any ServiceStateEvent on the bus, whatever it carries, shows the quiet-mode icon as
        // inactive.
        eventSubscription = RxBus.getInstance().subscribe(
                new Action1(){
                    @Override
                    public void call(Object event) {
                        if (event instanceof EventType.ServiceStateEvent) {
                            updateNoDisturbIcon(false);
                        }
                    }
                }
        );
    }

    @Override
    public void onStart() {
        super.onStart();

        // The receivers go in first, because registering returns the sticky battery intent. That
        // sets plugged and the button row before the clock, the database info and the stored
        // real-time setting are shown.
        registerReceivers();
        updateClock();

        refreshDbInfo();

        updateRealtimeProtection(AppSettings.getInstance().getBool("enableRealTimeProtect"));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops minute ticks and battery updates while hidden. The animation timer is rebuilt by
        // the next charging battery broadcast after onStart.
        unregisterReceivers();

        if (chargingTimer != null) {
            chargingTimer.cancel();
            chargingTimer.purge();
            chargingTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Ends the bus subscription made in onCreate.
        if (eventSubscription != null) {
            eventSubscription.unsubscribe();
            eventSubscription = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.lockscreen_fragment_charging_info_layout, container, false);

        timeView = (TextView) root.findViewById(R.id.time);
        dateView = (TextView) root.findViewById(R.id.date);
        chargingPercentageView = (TextView) root.findViewById(R.id.charging_percentage);
        chargingLevelView = (ImageView) root.findViewById(R.id.charging_level);
        scanView = (CircleScanView) root.findViewById(R.id.circle_scan_view);

        // The scan view is only shown on screens at least 550dp wide. Each later scanView use
        // checks VISIBLE, so no scan runs on narrow screens. Each colour array is paired with a
        // stop array of the same length.
        if (DisplayUtils.getScreenWidthDp(getContext()) < 550.0f) {
            scanView.setVisibility(View.GONE);
        } else {
            scanView.setRingColors(new int[]{ 0x01303135, 0x80303135, 0x805496FF }, new float[]{ 0.001f, 0.25f, 0.75f });
            scanView.setScanColors(new int[]{ 0x00303135, 0xFF2B7AF8, 0xFF3EAFFB, 0xFF303135 }, new float[]{ 0, 0.6f, 0.75f, 1.0f });
            scanView.setScanDuration(1900);
            scanView.setRepeatCount(-1);
        }

        databaseRefreshInfoView = root.findViewById(R.id.database_refresh_info);
        infoCarousel = (DynamicCarouselMessageView) databaseRefreshInfoView.findViewById(R.id.info_title);
        // The carousel gets a display duration of 2000 and a text size of 11sp converted to
        // pixels.
        infoCarousel.setDisplayDuration(2000);
        infoCarousel.setTextSize((int) DisplayUtils.spToPx(getContext(), 11));

        realTimeProtectCheckbox = (Checkbox) databaseRefreshInfoView.findViewById(R.id.real_time_protection_tv);
        // The real-time protection checkbox is only shown and clickable on devices where
        // AppInfo.isRealTimeSupported() is true.
        if (AppInfo.isRealTimeSupported()) {
            realTimeProtectCheckbox.setOnClickListener(realtimeClickListener);
            realTimeProtectCheckbox.setVisibility(View.VISIBLE);
        } else {
            realTimeProtectCheckbox.setVisibility(View.GONE);
        }

        // Reloads the persisted check time, so the one-hour limit still holds after the process
        // restarts.
        lastDbUpdateTime = AppSettings.getInstance().getLong("lockscreenLastDbUpdateTime");

        offsetPx = DisplayUtils.dpToPx(getActivity(), 7);
        initFunctionButtons(root);

        return root;
    }

    private View.OnClickListener realtimeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Does nothing once detached. Otherwise it flips the stored real-time flag, logs the
            // new value as "True" or "False" and redraws the icon and checkbox.
            if (getActivity() != null) {
                boolean prevChecked =
                    AppSettings.getInstance().getBool("enableRealTimeProtect");

                Analytics2.logFlurryEvent("50_ls_click_hotlist", !prevChecked ? "True" : "False");

                AppSettings.getInstance().putBoolean2("enableRealTimeProtect", !prevChecked);
                updateRealtimeProtection(!prevChecked);
            }
        }
    };

    /**
     * An inactive icon is dimmed to 0.25 alpha. Calls made before onCreateView, such as an early
     * bus event, are skipped by the null check.
     */
    private void updateNoDisturbIcon(boolean activated) {
        if (noDisturbIcon != null) {
            com.nineoldandroids.view.ViewHelper.setAlpha(noDisturbIcon, activated ? 1.0f : 0.25f);
        }
    }

    /**
     * Swaps the enabled or disabled drawable and dims an inactive icon, like the other two
     * indicators.
     */
    private void updateBlockAllIcon(boolean activated) {
        if (blockAllIcon != null) {
            blockAllIcon.setImageResource(activated ? R.drawable.icon_block_call : R.drawable.icon_block_call_disable);
            com.nineoldandroids.view.ViewHelper.setAlpha(blockAllIcon, activated ? 1.0f : 0.25f);
        }
    }

    /**
     * Updates both the button icon and the checkbox. The checkbox text and checked state only
     * change when it is visible, which depends on AppInfo.isRealTimeSupported().
     */
    private void updateRealtimeProtection(boolean activated) {
        if (realtimeProtectIcon != null) {
            realtimeProtectIcon.setImageResource(activated
                    ? R.drawable.icon_realtime_protection_on : R.drawable.icon_realtime_protection_off);
            com.nineoldandroids.view.ViewHelper.setAlpha(realtimeProtectIcon, activated ? 1.0f : 0.25f);
        }

        if (realTimeProtectCheckbox != null && realTimeProtectCheckbox.getVisibility() == View.VISIBLE) {
            realTimeProtectCheckbox.setText(activated ?
                    R.string.lockscreen_adv_func_realtime_protect_on : R.string.lockscreen_adv_func_realtime_protect_off);
            realTimeProtectCheckbox.setChecked(activated);
        }
    }

    /**
     * The three buttons share one child layout with the ids function_icon and function_info. Each
     * is placed right, left or centre by adding a RelativeLayout rule to its existing params
     * before layout. Quiet mode and block-all get their starting state here, while the real-time
     * icon is set later in onStart.
     */
    private void initFunctionButtons(View root) {
        functionViewContainer = root.findViewById(R.id.function_view_container);

        // Read before the listeners are set and applied at the end of this method.
        boolean activeQuietMode = QuietModeManager.getInstance().isTriggeredByChargingMode(QuietModeManager.TriggerType.IN_CHARGING_MODE);
        boolean activeBlockAll = AppSettings.getInstance().getBool("blockAllTemp");

        noDisturbButton = root.findViewById(R.id.set_no_disturb_btn);
        ((RelativeLayout.LayoutParams) noDisturbButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        noDisturbIcon = (ImageView) noDisturbButton.findViewById(R.id.function_icon);
        noDisturbIcon.setImageResource(R.drawable.icon_no_disturb);
        // The same button is labelled quiet mode or sleep mode depending on
        // DeviceEnvironment.isAppActivated(); the click message follows the same split.
        if (DeviceEnvironment.isAppActivated()) {
            ((TextView) noDisturbButton.findViewById(R.id.function_info)).setText(R.string.lockscreen_adv_func_quiet_mode);
        } else {
            ((TextView) noDisturbButton.findViewById(R.id.function_info)).setText(R.string.lockscreen_adv_func_sleep_mode);
        }

        noDisturbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // When the helper returns true the click stops here. If permission is then
                // granted, a zen rule is added and onClick runs again with the same view, so the
                // toggle still happens. A denial does nothing.
                if (new QuietModePermissionHelper().requestQuietModePermission(getContext(), new PermissionResultCallback() {
                    @Override
                    public void onGranted() {
                        ZenModeHelper.addZenRule(getContext());
                        if (v != null)
                            onClick(v);
                    }

                    @Override
                    public void onDenied() {

                    }
                })) return;

                // Toggles only while plugged, as set by battery broadcasts. It flips the
                // charging-mode quiet trigger, logs it, redraws the icon, asks AppUtils to start
                // the charging lock check and shows a message. The host activity must be a
                // LockScreenMainActivity for the cast.
                if (plugged) {
                    boolean active = !QuietModeManager.getInstance().isTriggeredByChargingMode(QuietModeManager.TriggerType.IN_CHARGING_MODE);
                    Analytics2.logFlurryEvent("50_ls_click_qm", active ? "True" : "False");
                    QuietModeManager.getInstance().setTriggerState(active, QuietModeManager.TriggerType.IN_CHARGING_MODE);
                    updateNoDisturbIcon(active);

                    AppUtils.startChargingLockCheck(getActivity());

                    if (DeviceEnvironment.isAppActivated()) {
                        ((LockScreenMainActivity) getActivity()).showMessage(active ?
                                R.string.lockscreen_quiet_mode_enabled : R.string.lockscreen_quiet_mode_disabled);
                    } else {
                        ((LockScreenMainActivity) getActivity()).showMessage(active ?
                                R.string.lockscreen_sleep_mode_enabled : R.string.lockscreen_sleep_mode_disabled);
                    }
                }
            }
        });

        blockAllButton = root.findViewById(R.id.set_block_all);
        ((RelativeLayout.LayoutParams) blockAllButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        blockAllIcon = (ImageView) blockAllButton.findViewById(R.id.function_icon);
        blockAllIcon.setImageResource(R.drawable.icon_block_call);
        ((TextView) blockAllButton.findViewById(R.id.function_info)).setText(R.string.lockscreen_adv_func_block_all);

        blockAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (plugged) {
                    // The block-all state is the stored "blockAllTemp" flag inverted. It also
                    // needs plugged and ends with the same lock check and host message.
                    boolean active = !AppSettings.getInstance().getBool("blockAllTemp");
                    Analytics2.logFlurryEvent("50_ls_block_all", active ? "True" : "False");
                    AppSettings.getInstance().putBoolean2("blockAllTemp", active);
                    updateBlockAllIcon(active);

                    AppUtils.startChargingLockCheck(getActivity());
                    ((LockScreenMainActivity) getActivity()).showMessage(active ?
                            R.string.lockscreen_block_all_enable : R.string.lockscreen_block_all_disable);
                }
            }
        });

        realtimeProtectButton = root.findViewById(R.id.set_realtime_protection_btn);
        ((RelativeLayout.LayoutParams) realtimeProtectButton.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
        realtimeProtectIcon = (ImageView) realtimeProtectButton.findViewById(R.id.function_icon);
        ((TextView) realtimeProtectButton.findViewById(R.id.function_info)).setText(R.string.lockscreen_adv_func_realtime_protect_title);

        // Unlike the other two buttons, this one works whether or not the phone is plugged in, and
        // it logs nothing.
        realtimeProtectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean active = !AppSettings.getInstance().getBool("enableRealTimeProtect");

                AppSettings.getInstance().putBoolean2("enableRealTimeProtect", active);
                updateRealtimeProtection(active);
            }
        });

        // Applies the states read at the top, now that the icons exist.
        updateNoDisturbIcon(activeQuietMode);
        updateBlockAllIcon(activeBlockAll);

        // Sends the check_state action to ChargingLockScreenService through
        // BaseForegroundService.startService.
        Intent i = new Intent();
        i.setClass(getActivity(), ChargingLockScreenService.class);
        i.setAction("com.pelmetro.callfilter.check_state");
        BaseForegroundService.startService(getActivity(), i);
    }

    /**
     * Runs on each onStart. The system filter gets the minute tick, battery changes and power
     * disconnect, and the local filter gets the four update actions and the tutorial action. All
     * of them reach the one receiver.
     */
    private void registerReceivers() {
        if (getActivity() != null) {
            if (receiver == null) {
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context ctx, Intent rcv) {
                        if (rcv != null) {
                            if (Intent.ACTION_TIME_TICK.equals(rcv.getAction())) {
                                updateClock();
                            } else if (Intent.ACTION_BATTERY_CHANGED.equals(rcv.getAction())) {
                                handleBatteryChanged(rcv.getExtras());
                            } else if ("com.pelmetro.callfilter.action.charging_tutorial_1st_shown".equals(rcv.getAction())) {
                                updateRealtimeProtection(
                                        AppSettings.getInstance().getBool("enableRealTimeProtect")
                                );
                            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(rcv.getAction())) {
                                // On disconnect the buttons hide right away and both indicators
                                // show as off, the same as an unplugged battery update.
                                plugged = false;

                                if (functionViewContainer != null) {
                                    functionViewContainer.setVisibility(View.GONE);
                                }

                                updateBlockAllIcon(false);
                                updateNoDisturbIcon(false);
                            } else {
                                // Catches the four update actions from the local filter.
                                handleUpdateIntent(rcv);
                            }
                        }
                    }
                };
            }

            IntentFilter itf = new IntentFilter();
            itf.addAction(Intent.ACTION_TIME_TICK);
            itf.addAction(Intent.ACTION_BATTERY_CHANGED);
            itf.addAction(Intent.ACTION_POWER_DISCONNECTED);

            // ACTION_BATTERY_CHANGED is sticky, so registering returns the current battery intent.
            // Handling it now sets plugged, the button row and the battery display without waiting
            // for a change.
            Intent batteryStatus = getActivity().registerReceiver(receiver, itf);
            if (batteryStatus != null) {
                handleBatteryChanged(batteryStatus.getExtras());
            }

            itf = new IntentFilter();
            itf.addAction("callfilter.action.version_check_result");
            itf.addAction("callfilter.action.version_check_start");
            itf.addAction("callfilter.action.update_database_started");
            itf.addAction("callfilter.action.update_database_finished");
            itf.addAction("com.pelmetro.callfilter.action.charging_tutorial_1st_shown");

            // The same receiver is also added locally, so unregisterReceivers must remove it from
            // both places.
            LocalBroadcastManager.getInstance(getActivity())
                    .registerReceiver(receiver, itf);
        }
    }

    private void unregisterReceivers() {
        // The null check stops a second unregister, which Context.unregisterReceiver rejects with
        // an IllegalArgumentException.
        if (getActivity() != null && receiver != null) {
            getActivity().unregisterReceiver(receiver);
            LocalBroadcastManager.getInstance(getActivity())
                    .unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Shows the update-failed and check-network messages unless the network is available. If the
     * update service is checking or updating, it shows that state and starts the scan. Otherwise
     * it starts a new check or shows the last result with the next check time, one hour after the
     * last check.
     */
    private void refreshDbInfo() {
        if (getActivity() != null) {
            infoCarousel.setTextColor(new int[] { 0xFFE0E0E0, 0xFFE0E0E0 });
            infoCarousel.setMessages(new String[] { getString(R.string.lockscreen_info_update_fail), getString(R.string.lockscreen_info_check_network) });

            if (NetworkUtils.isNetworkAvailable(getActivity(), false, false)) {
                lastDbUpdateTime = AppSettings.getInstance().getLong("lockscreenLastDbUpdateTime");

                final UpdateService.UpdateState updateState = UpdateService.getUpdateState();
                // Entered when the state is CHECKING, or when it is UPDATING.
                if (updateState != null && updateState == UpdateService.UpdateState.CHECKING
                        || updateState == UpdateService.UpdateState.UPDATING) {
                    switch (updateState) {
                        case CHECKING:
                            infoCarousel.setTextColor(new int[] { 0xFFE0E0E0 });
                            infoCarousel.setMessages(new String[] { getString(R.string.lockscreen_info_db_string_chekcing) });
                            break;
                        case UPDATING:
                            infoCarousel.setTextColor(new int[] { 0xFFE0E0E0 });
                            infoCarousel.setMessages(new String[] { getString(R.string.lockscreen_info_db_string_updating) });
                            break;
                        default:
                            break;
                    }

                    if (scanView != null && scanView.getVisibility() == View.VISIBLE) {
                        scanView.startScan(1);
                    }
                } else {
                    long now = System.currentTimeMillis();
                    long elapsedTime = now - lastDbUpdateTime;
                    // Start a new check if the last one is over an hour old or left no result message
                    if (elapsedTime < 0 || elapsedTime >= 3600000 || lastUpdateMessageId <= 0) {
                        if (scanView != null && scanView.getVisibility() == View.VISIBLE) {
                            scanView.startScan(1);
                        }

                        WelmeRaUpdater.startPushUpdate(getActivity(), false);
                        WelmeRaUpdater.startUpdateIfHk(getActivity());

                        // Saved as soon as the update is started, so another onStart within the
                        // hour shows status instead of starting again.
                        lastDbUpdateTime = now;
                        AppSettings.getInstance().putLong2("lockscreenLastDbUpdateTime", lastDbUpdateTime);
                    } else {
                        // The stored result goes first, then the next check time.
                        if (lastUpdateMessageId > 0) {
                            infoCarousel.setTextColor(new int[] { 0xFFE0E0E0, 0xFFE0E0E0 });
                            infoCarousel.setMessages(new String[]{
                                    getString(lastUpdateMessageId),
                                    getString(R.string.lockscreen_next_db_check_time, timeFormat.format(lastDbUpdateTime + 3600000))
                            });
                        } else {
                            infoCarousel.setTextColor(new int[] { 0xFFE0E0E0 });
                            infoCarousel.setMessages(new String[]{
                                    getString(R.string.lockscreen_next_db_check_time, timeFormat.format(lastDbUpdateTime + 3600000))
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Each status message is posted on the info view after a delay: 50 ms for check start and 3000
     * ms for the others. A runnable that runs after the fragment has left its activity does
     * nothing. The version-check result changes nothing.
     */
    private void handleUpdateIntent(Intent rcv) {
        if ("callfilter.action.version_check_start".equals(rcv.getAction())) {
            databaseRefreshInfoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        infoCarousel.setTextColor(new int[] { 0xFFE0E0E0 });
                        infoCarousel.setMessages(new String[] { getString(R.string.lockscreen_info_db_string_chekcing) });
                    }
                }
            }, 50);
        } else if ("callfilter.action.version_check_result".equals(rcv.getAction())) {

        } else if ("callfilter.action.update_database_started".equals(rcv.getAction())) {
            databaseRefreshInfoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        infoCarousel.setTextColor(new int[] { 0xFFE0E0E0 });
                        infoCarousel.setMessages(new String[]{getString(R.string.lockscreen_info_db_string_updating)});
                    }
                }
            }, 3000);
        } else if ("callfilter.action.update_database_finished".equals(rcv.getAction())) {
            // Read now so the delayed runnable can use it without the intent. A missing extra
            // counts as up to date.
            final boolean updateResult =
                    rcv.getBooleanExtra("extra_update_result", false);
            databaseRefreshInfoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        if (updateResult) {
                            infoCarousel.setTextColor(new int[] { 0xFFE0E0E0, 0xFFE0E0E0 });
                            infoCarousel.setMessages(new String[] {
                                    getString(R.string.lockscreen_info_db_string_update_complete),
                                    getString(R.string.lockscreen_next_db_check_time, timeFormat.format(lastDbUpdateTime + 3600000))
                            });
                            // The id stored is the db_string_* resource, which refreshDbInfo shows
                            // later in place of the lockscreen_ text shown here.
                            lastUpdateMessageId = R.string.db_string_update_complete;
                        } else {
                            infoCarousel.setTextColor(new int[] { 0xFFE0E0E0, 0xFFE0E0E0 });
                            infoCarousel.setMessages(new String[] {
                                    getString(R.string.lockscreen_info_db_string_up_to_date),
                                    getString(R.string.lockscreen_next_db_check_time, timeFormat.format(lastDbUpdateTime + 3600000))
                            });
                            lastUpdateMessageId = R.string.db_string_up_to_date;
                        }

                        if (scanView != null && scanView.getVisibility() == View.VISIBLE) {
                            // The scan stops only when a finished broadcast arrives, after its
                            // 3000 ms delay.
                            scanView.stopScan(0);
                        }
                    }
                }
            }, 3000);
        }
    }

    private void updateClock() {
        // Called on start and on each minute tick, and uses the same formats as the next-check
        // text.
        long now = System.currentTimeMillis();

        if (timeView != null) {
            timeView.setText(timeFormat.format(now));
        }

        if (dateView != null) {
            dateView.setText(dateFormat.format(now));
        }
    }

    /**
     * Written only by battery changes and power disconnect, and read by the quiet-mode and
     * block-all clicks. It stays false until the first battery intent.
     */
    private boolean plugged = false;
    private void handleBatteryChanged(Bundle extras) {
        int plug = extras.getInt(BatteryManager.EXTRA_PLUGGED, 0);
        // EXTRA_PLUGGED is 0 on battery and non-zero for any charger type.
        plugged = (plug != 0);

        if (functionViewContainer != null) {
            functionViewContainer.setVisibility(plugged ? View.VISIBLE : View.GONE);
        }
        if (!plugged) {
            updateBlockAllIcon(false);
            updateNoDisturbIcon(false);
        }

        // Before the views exist only plugged and the button row are updated.
        if (chargingPercentageView == null) return;

        int level = extras.getInt(BatteryManager.EXTRA_LEVEL);
        int scale = extras.getInt(BatteryManager.EXTRA_SCALE);
        // Truncates the ratio: level 57 of scale 100 gives 57, and level 150 of 200 gives 75.
        int percentage = (int) (level / (float) (scale) * 100.0f);
        // The frames shown in order by the charging animation.
        final int[] batteryIcons = new int[] {
                R.drawable.battery_0,
                R.drawable.battery_1,
                R.drawable.battery_2,
                R.drawable.battery_3,
                R.drawable.battery_4,
                R.drawable.battery_5
        };

        int status = extras.getInt(BatteryManager.EXTRA_STATUS);
        if (chargingLevelView != null) {
            switch (status) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    // Starts once per charging spell, with no delay and a tick every 700 ms.
                    // TimerTask runs off the UI thread, so the image change is posted to it. Frame
                    // 7 shows index 7 % 6 = 1, battery_1.
                    if (chargingTimer == null) {
                        chargingTimer = new Timer();
                        animationFrame = 0;
                        chargingTimer.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() != null) {
                                                chargingLevelView.setImageResource(batteryIcons[animationFrame % batteryIcons.length]);
                                                ++animationFrame;
                                            }
                                        }
                                    });
                                }
                            }
                        }, 0, 700);
                    }

                    // Charging shows the percentage and the in-charging text. A full or
                    // discharging battery shows the percentage alone.
                    chargingPercentageView.setText(percentage + "% " + getString(R.string.lockscreen_in_charging));
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    // A full battery shows the top frame and stops the animation.
                    chargingLevelView.setImageResource(R.drawable.battery_5);

                    if (chargingTimer != null) {
                        chargingTimer.cancel();
                        chargingTimer.purge();
                        chargingTimer = null;
                    }

                    chargingPercentageView.setText(percentage + "%");
                    break;
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    // Levels 0-9 map to battery_0, 10-24 to battery_1, 25-49 to battery_2, 50-74
                    // to battery_3, 75-99 to battery_4 and 100 to battery_5. For example 60 gives
                    // battery_3.
                    if (percentage < 10) {
                        chargingLevelView.setImageResource(R.drawable.battery_0);
                    } else if (percentage < 25) {
                        chargingLevelView.setImageResource(R.drawable.battery_1);
                    } else if (percentage < 50) {
                        chargingLevelView.setImageResource(R.drawable.battery_2);
                    } else if (percentage < 75) {
                        chargingLevelView.setImageResource(R.drawable.battery_3);
                    } else if (percentage <= 99) {
                        chargingLevelView.setImageResource(R.drawable.battery_4);
                    } else {
                        chargingLevelView.setImageResource(R.drawable.battery_5);
                    }

                    // Stops the charging animation so it cannot overwrite the level icon just set.
                    if (chargingTimer != null) {
                        chargingTimer.cancel();
                        chargingTimer.purge();
                        chargingTimer = null;
                    }

                    chargingPercentageView.setText(percentage + "%");
                    break;
                // Any other status, such as overheating, leaves the icon and text as they were.
                default:
                    break;
            }
        }
    }
}
