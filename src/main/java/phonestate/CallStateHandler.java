/*
 * Routes telephony broadcasts (new outgoing call, ringing, off-hook, idle) through one shared
 * handler that looks up the caller, blocks or warns on incoming calls, and cleans up when the call
 * ends. onReceive drops unknown actions and repeated events, then takes one of two paths: the
 * event-bus path (dispatchPhoneState to handleRinging, onOffhook, onOutgoingCall, endCall) or,
 * when the feature check is off, the legacy path (handleLegacyState to handleRingingWithNumber,
 * onOffhookLegacy, endCallFallback), which keeps call info in CallInfoBus. Mutable fields (last
 * action and state, flip-sensor flags, callNotified, stateHistory) carry over between broadcasts,
 * so handlers rely on events arriving in call order. While an unblocked call rings, an
 * accelerometer listener provides flip-to-drop.
 */
package phonestate;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelmetro.callfilter.service.MainService;
import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.call.BlockCallNotifyService;
import com.pelmetro.callfilter.dialog.ForceUpdateDialog;
import com.pelmetro.callfilter.service.BaseForegroundService;
import com.pelmetro.callfilter.service.call.CallEventService;
import com.pelmetro.callfilter.util.CallDialogHelper;
import com.pelmetro.callfilter.util.CallEventUtils;
import com.pelmetro.callfilter.util.CallInfo;
import com.pelmetro.callfilter.util.LogWriter;
import com.pelmetro.callfilter.widget.AppUpdateChecker;
import com.pelmetro.callfilter.widget.CallEventTracker;
import com.pelmetro.callfilter.widget.QuietModeManager;

import app.analytics.BlockResultReporter;
import app.analytics.Analytics2;
import app.compat.CallInfoCache;
import app.compat.CallUtils;
import app.compat.CrashlyticsLog;
import app.compat.PermissionHelper;
import app.compat.SdkVersion;
import app.data.CallEventBus;
import app.data.CallEventSource;
import app.dialog.RatingDialog;
import app.dialog.SimpleAppDialog;
import app.list.AppSettings;
import app.postcall.PostCallTasks;
import bus.CallInfoBus;

import java.util.ArrayList;
import java.util.List;

public class CallStateHandler {

    public static final String TAG = "i";
    /**
     * Set lazily by getInstance; the synchronized getter keeps concurrent first calls from
     * creating two handlers.
     */
    public static CallStateHandler instance;

    /**
     * The state that was recorded before the current one; onOffhookLegacy reads it to tell an
     * answered incoming call from other off-hook transitions.
     */
    public String prevState = null;
    /**
     * Together with state, remembers the last accepted broadcast so isDuplicateEvent can drop an
     * identical repeat.
     */
    public String prevAction = null;
    public String state = null;
    /**
     * True only between a successful registerListener and the matching unregister, so the off-hook
     * and end handlers unregister only when a listener is active.
     */
    public boolean sensorRegistered = false;
    /**
     * Armed by a face-up reading; a face-down reading acts only after this is set, unless the
     * initial-flip setting allows it.
     */
    public boolean flipReady = false;
    /**
     * Whether a dialog or block notification was shown for the current call; sent to
     * CallEventService at idle and then reset to false.
     */
    public boolean callNotified = false;
    /**
     * Call states seen on the event-bus path for the current call; logContactCall reads it to
     * classify contact calls and then clears it.
     */
    public List<CallEventSource.CallState> stateHistory = new ArrayList<>();

    public static synchronized CallStateHandler getInstance(){
        if(instance == null){
            instance = new CallStateHandler();
        }
        return instance;
    }

    // Flip-to-drop: once the phone has been face up, turning it face down mutes or drops the ringing call
    public SensorEventListener flipListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // values[2] is the z-axis acceleration in m/s²; at or below -9 gravity points out of
            // the screen, so the phone lies face down. Readings between -9 and 0, such as -5 with
            // the phone on its edge, change nothing.
            if(event.values[2] <= -9){
                // Without the initial-flip setting, the phone must first be seen face up, so a
                // phone already lying face down when the call arrives does not drop it at once.
                if(AppSettings.getInstance().getBool("flipdropinitial") || flipReady){
                    // The mute setting picks muting over dropping; both branches unregister the
                    // listener, so the gesture acts at most once per registration.
                    if (AppSettings.getInstance().getBool("flipmute")) {
                        CallEventUtils.muteRinger();
                        SensorManager sensorManager = (SensorManager) MyApplication.getAppContext().getSystemService(Context.SENSOR_SERVICE);
                        sensorManager.unregisterListener(this);
                        sensorRegistered = false;
                    } else {
                        if (!CallEventUtils.performDrop(MyApplication.getAppContext())) {
                            // A false return from performDrop means the call could not be ended,
                            // so the block-failed dialog may be shown.
                            CallUtils.INSTANCE.showBlockFailedDialogIfNeeded(null);
                        }
                        SensorManager sensorManager = (SensorManager) MyApplication.getAppContext().getSystemService(Context.SENSOR_SERVICE);
                        sensorManager.unregisterListener(this);
                        sensorRegistered = false;
                    }
                    // Disarm so that another drop would need a fresh face-up reading first.
                    flipReady = false;
                }
            } else if(event.values[2] > 0){
                // Any positive z reading means face up and arms the gesture.
                flipReady = true;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Closes any of the four app dialogs that may still be open, so they do not sit on top of the
     * call dialog.
     */
    public final void resetServices() {
        RatingDialog.dismissCurrent();
        CallEndDialog.dismissCurrent();
        ForceUpdateDialog.dismissCurrent();
        SimpleAppDialog.dismissCurrent();
    }

    /**
     * Chooses a dialog from the display-rule setting and the call's block reason, and records that
     * one was shown in both callNotified and callInfo.dialogShown. Any rule value other than the
     * two checked here shows nothing.
     */
    public final void showCallDialog(Context ctx, CallEventSource.Event event, boolean isOutgoingCall) {
        CallInfo callInfo = event.getCallInfo();
        // The flag is written onto the event's CallInfo, so later readers of that object see the
        // call direction.
        callInfo.isOutgoing = isOutgoingCall;
        String phoneNumber = callInfo.number;
        String calldailogDisplayRule = AppSettings.getInstance().getString("calldailogDisplayRule");

        if ("online_offline".equals(calldailogDisplayRule)) {
            if (callInfo.type == CallInfo.BlockReason.NONE) {
                boolean suspectedSpoofDisplayed = false;
                // For a caller with no known reason, a number that starts with "+" and is exactly
                // 9 characters long (for example "+12345678") or starts with "+0" gets the
                // suspected-spoof dialog. Any other number gets the plain number dialog.
                if (!TextUtils.isEmpty(phoneNumber)
                        && phoneNumber.startsWith("+")
                        && (phoneNumber.length() == 9 || phoneNumber.startsWith("+0"))) {
                    String smsMessag = ctx.getString(R.string.cd_suspected_spoof_number);
                    CallDialogHelper.showSpamCallDialog(ctx, smsMessag, phoneNumber, null, true, isOutgoingCall);
                    callNotified = true;
                    callInfo.dialogShown = true;
                    suspectedSpoofDisplayed = true;
                }
                if (!suspectedSpoofDisplayed) {
                    CallDialogHelper.showNumberDialog(ctx, phoneNumber, isOutgoingCall);
                    callNotified = true;
                    callInfo.dialogShown = true;
                }
            } else {
                CallDialogHelper.showCallDialog(ctx, callInfo, isOutgoingCall);
                callNotified = true;
                callInfo.dialogShown = true;
            }
        } else if ("offline_only".equals(calldailogDisplayRule)) {
            switch (callInfo.type) {
                case CUSTOM_BLOCK_LIST:
                case CUSTOM_WHITE_LIST:
                case CUSTOM_ROAM_WHITELIST:
                case HOTLIST:
                case SPAM_DB:
                case USER_TAG:
                case USER_TAG_SPAM:
                case SERVER_TAG:
                case SERVER_TAG_SPAM:
                    CallDialogHelper.showCallDialog(ctx, callInfo, isOutgoingCall);
                    callNotified = true;
                    callInfo.dialogShown = true;
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Idle handler for the event-bus path; it finalises the latest call and then restores
     * everything changed during ringing.
     */
    public void endCall(final Context context) {
        CallEventSource.Event event = CallEventBus.getInstance().getLatestCall();

        if (event != null && event.getCallInfo() != null) {
            CallInfo callInfo = event.getCallInfo();
            CallEventTracker.getInstance().registerCallListener(context);

            // Passes the call's block decision on; with no call info, the else branch passes false
            // for both arguments.
            CallEventBus.getInstance().start(callInfo.shouldBlock, true);
            // A call that was never stamped gets the end time, so downstream handling does not see
            // zero.
            if (callInfo.time <= 0) {
                callInfo.time = System.currentTimeMillis();
            }
            // Must run before the next call starts, because it consumes and clears stateHistory.
            logContactCall(callInfo);

            Intent serviceIntent = new Intent();
            serviceIntent.setClass(context, CallEventService.class);
            serviceIntent.setAction("com.pelmetro.callfilter.handle_idle_event");
            // Reads callNotified before it is reset further down; swapping those steps would
            // always send false.
            serviceIntent.putExtra("extra_notify_call_info", callNotified);
            BaseForegroundService.startService(context, serviceIntent);
        } else {
            CallEventBus.getInstance().start(false, false);
        }

        // The cleanup steps from here run whether or not a call was found: hide dialogs, reset the
        // flags, restore the ringer, clear the cache and unregister the flip sensor.
        stopAllCallDialogs(context);
        this.callNotified = false;
        AppSettings.getInstance().putBoolean2("accepted", false);
        CallEventUtils.restoreRingerState();
        CallEventUtils.restoreRinger();
        CallInfoCache.clear();

        if (sensorRegistered) {
            SensorManager sensorManager = (SensorManager) MyApplication.getAppContext().getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(flipListener);
            sensorRegistered = false;
        }

        // If quiet mode was triggered by charging, it is switched back on once the call ends.
        if (QuietModeManager.getInstance().isTriggeredByChargingMode(QuietModeManager.TriggerType.IN_CHARGING_MODE)) {
            QuietModeManager.getInstance().setQuietMode(true);
        }
    }


    /**
     * Legacy-path counterpart of endCall that reads CallInfoBus instead of the event bus; it does
     * not call logContactCall, so stateHistory is left unchanged here.
     */
    public void endCallFallback(final Context context) {
        CallInfo callInfo = CallInfoBus.getInstance().getCallInfo();

        if (callInfo != null) {
            CallEventTracker.getInstance().registerCallListener(context);
            CallInfoBus.getInstance().finishCall(callInfo.shouldBlock, true);
            if (callInfo.time <= 0) {
                callInfo.time = System.currentTimeMillis();
            }
            Intent serviceIntent = new Intent();
            serviceIntent.setClass(context, CallEventService.class);
            serviceIntent.setAction("com.pelmetro.callfilter.handle_idle_event");
            serviceIntent.putExtra("extra_notify_call_info", callNotified);
            BaseForegroundService.startService(context, serviceIntent);
        } else {
            CallInfoBus.getInstance().finishCall(false, false);
        }

        stopAllCallDialogs(context);
        this.callNotified = false;
        AppSettings.getInstance().putBoolean2("accepted", false);
        CallEventUtils.restoreRingerState();
        CallEventUtils.restoreRinger();
        CallInfoCache.clear();

        if (sensorRegistered) {
            SensorManager sensorManager = (SensorManager) MyApplication.getAppContext().getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(flipListener);
            sensorRegistered = false;
        }

        if (QuietModeManager.getInstance().isTriggeredByChargingMode(QuietModeManager.TriggerType.IN_CHARGING_MODE)) {
            QuietModeManager.getInstance().setQuietMode(true);
        }
    }

    /**
     * Dispatches a legacy broadcast by its state extra and then logs it; a null or unknown state
     * only logs.
     */
    public final void handleLegacyState(Context context, Intent intent, String action, String state) {
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            handleRingingWithNumber(context, phoneNumber);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            onOffhookLegacy(context);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            endCallFallback(context);
            PostCallTasks.onCallEnded();
        }

        // Logging runs after handling, so it shows the CallInfoBus contents as the handler left
        // them.
        if (CallInfoBus.getInstance().getCallInfo() != null) {
            CallInfo callInfo = CallInfoBus.getInstance().getCallInfo();
            LogWriter.getInstance().writeLog(TAG, "[onReceive] action:" + action + ", extra:" + state + ", num:" + intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)
                    + ", block:" + callInfo.shouldBlock + ", processNum:" + callInfo.number + ", e164:" + callInfo.e164);
        } else {
            LogWriter.getInstance().writeLog(TAG, "[onReceive] action:" + action + ", extra:" + state + ", num:" + intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
        }
    }

    /**
     * Ringing handler for the event-bus path: looks up the caller, creates the call event, then
     * either blocks the call or arms flip-to-drop and shows a dialog.
     */
    public final void handleRinging(Context context, String rawPhoneNumber) {
        // The bus is kept if a call is already off hook, so a second call ringing during an active
        // call leaves that call's state in place.
        if (CallEventBus.getInstance().getState() != CallEventSource.CallState.OFFHOOK) {
            CallEventBus.getInstance().reset();
        }

        resetServices();
        CallUtils callUtils = CallUtils.INSTANCE;
        CallInfo callInfo = callUtils.lookupCallInfo(context, rawPhoneNumber);
        CallEventBus.getInstance().updateEnabled(context, callInfo.shouldBlock);
        CallEventSource.Event event = callUtils.createCall(callInfo, CallEventSource.CallState.RINING);
        stateHistory.add(CallEventSource.CallState.RINING);
        // Cleared so flip-to-drop needs a face-up reading during this ring.
        flipReady = false;

        // For a blocked call, the result of applyCallAction is stored on the event. callNotified
        // is replaced by blockCall's return only when the block succeeded, and the outcome is
        // reported either way.
        if (callInfo.shouldBlock) {
            boolean success = CallEventUtils.applyCallAction(context);
            setCallResult(success, event);

            if (success) {
                callNotified = callUtils.blockCall(context, callInfo);
            }

            BlockResultReporter.report(success, callInfo.type);
        } else {
            // With the flip setting on, the accelerometer is registered at the fastest rate; a
            // device without one simply gets no gesture.
            if (AppSettings.getInstance().getBool("fliptodrop")) {
                SensorManager sensorManager = (SensorManager) MyApplication.getAppContext().getSystemService(Context.SENSOR_SERVICE);
                if (sensorManager != null) {
                    Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    if (sensor != null) {
                        sensorManager.registerListener(flipListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
                        sensorRegistered = true;
                    }
                }
            }
            // Contacts get no dialog, and returning here also skips the remote-config refresh.
            if (callInfo.contacted) {
                return;
            }
            showCallDialog(context, event, false);
        }
        AppUpdateChecker.getInstance().refreshRemoteConfig();
    }

    /**
     * Legacy ringing handler: it stores the caller info in CallInfoBus for the later off-hook and
     * idle handlers, and repeats the dialog rules of showCallDialog inline for an incoming call.
     */
    public final void handleRingingWithNumber(Context context, String rawPhoneNumber) {
        // Strips separators so that "555-0100" becomes "5550100" before the lookup and the
        // spoof-number check.
        rawPhoneNumber = PhoneNumberUtils.stripSeparators(rawPhoneNumber);

        RatingDialog.dismissCurrent();
        CallEndDialog.dismissCurrent();
        ForceUpdateDialog.dismissCurrent();
        SimpleAppDialog.dismissCurrent();

        CallUtils callUtils = CallUtils.INSTANCE;
        CallInfo callInfo = callUtils.lookupCallInfo(context, rawPhoneNumber);
        CallEventBus.getInstance().updateEnabled(context, callInfo.shouldBlock);
        // Stamped at ring time, so the idle handler leaves it unchanged unless something later
        // resets it.
        callInfo.time = System.currentTimeMillis();
        CallInfoBus.getInstance().setCallInfo(callInfo);
        flipReady = false;

        if (callInfo.shouldBlock) {
            boolean success = CallEventUtils.applyCallAction(context);
            // This is the same object stored just above, so the block result lands on the caller
            // info that the legacy handlers read.
            CallInfoBus.getInstance().getCallInfo().setBlockResult(success ? CallInfo.BlockResult.SUCCESS : CallInfo.BlockResult.FAILURE);

            if (success) {
                callNotified = callUtils.blockCall(context, callInfo);
            }

            BlockResultReporter.report(success, callInfo.type);
        } else {
            if (AppSettings.getInstance().getBool("fliptodrop")) {
                SensorManager sensorManager = (SensorManager) MyApplication.getAppContext().getSystemService(Context.SENSOR_SERVICE);
                Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                if (sensor != null) {
                    sensorManager.registerListener(flipListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
                    sensorRegistered = true;
                }
            }
            if (callInfo.contacted) {
                return;
            }
            String calldailogDisplayRule = AppSettings.getInstance().getString("calldailogDisplayRule");

            if ("online_offline".equals(calldailogDisplayRule)) {
                if (callInfo.type == CallInfo.BlockReason.NONE) {
                    boolean suspectedSpoofDisplayed = false;
                    // Same spoof-number test as in showCallDialog, applied to the stripped number;
                    // unlike that method, this branch does not set dialogShown.
                    if (!TextUtils.isEmpty(rawPhoneNumber)
                            && rawPhoneNumber.startsWith("+")
                            && (rawPhoneNumber.length() == 9 || rawPhoneNumber.startsWith("+0"))) {
                        String smsMessag = context.getString(R.string.cd_suspected_spoof_number);
                        CallDialogHelper.showSpamCallDialog(context, smsMessag, rawPhoneNumber, null, true, false);
                        callNotified = true;
                        suspectedSpoofDisplayed = true;
                    }
                    if (!suspectedSpoofDisplayed) {
                        CallDialogHelper.showNumberDialog(context, rawPhoneNumber, false);
                        callNotified = true;
                    }
                } else {
                    CallDialogHelper.showCallDialog(context, callInfo, false);
                    callNotified = true;
                }
            } else if ("offline_only".equals(calldailogDisplayRule)) {
                switch (callInfo.type) {
                    case CUSTOM_BLOCK_LIST:
                    case CUSTOM_WHITE_LIST:
                    case CUSTOM_ROAM_WHITELIST:
                    case HOTLIST:
                    case SPAM_DB:
                    case USER_TAG:
                    case USER_TAG_SPAM:
                    case SERVER_TAG:
                    case SERVER_TAG_SPAM:
                        CallDialogHelper.showCallDialog(context, callInfo, false);
                        callNotified = true;
                        break;
                    default:
                        break;
                }
            }
        }
        AppUpdateChecker.getInstance().refreshRemoteConfig();
    }

    /**
     * Off-hook handler for the event-bus path; it marks the latest call off hook and stamps the
     * time.
     */
    public final void onOffhook(Context context) {
        // For an outgoing call the dialog stays visible after the call connects; in any other
        // state, all call dialogs are hidden.
        if (CallEventBus.getInstance().getState() != CallEventSource.CallState.OUTGOING) {
            stopAllCallDialogs(context);
        }

        CallEventSource.Event event = CallEventBus.getInstance().getLatestCall();

        if(event != null) {
            CallEventBus.getInstance().setState(CallEventSource.CallState.OFFHOOK);
            stateHistory.add(CallEventSource.CallState.OFFHOOK);
            CallInfo callInfo = event.getCallInfo();
            callInfo.time = System.currentTimeMillis();

            // When the accepted setting is on, this off-hook leads to a drop whose result is
            // stored, and the flag is cleared so it applies once. Otherwise the call is marked as
            // answered.
            if (AppSettings.getInstance().getBool("accepted")) {
                setCallResult(CallEventUtils.performDrop(context), event);
                AppSettings.getInstance().putBoolean2("accepted", false);
            } else {
                callInfo.answered = true;
            }
        }

        // Ringing is over, so the flip listener is removed if one is active.
        if (sensorRegistered) {
            SensorManager sensorManager = (SensorManager) MyApplication.getAppContext().getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                sensorManager.unregisterListener(flipListener);
                sensorRegistered = false;
            }
        }
    }

    /**
     * Legacy off-hook handler; it relies on prevState, which isDuplicateEvent updated just before
     * dispatch.
     */
    public final void onOffhookLegacy(Context context) {
        stopAllCallDialogs(context);

        // If the state before off-hook was not ringing, the stored caller info is cleared so that
        // info from an earlier call is not used for this one.
        if (!TelephonyManager.EXTRA_STATE_RINGING.equals(prevState)) {
            CallInfoBus.getInstance().setCallInfo(null);
        } else {
            CallInfo callInfo = CallInfoBus.getInstance().getCallInfo();
            if (callInfo != null) {
                callInfo.time = System.currentTimeMillis();
                if (AppSettings.getInstance().getBool("accepted")) {
                    // The drop result goes to the event bus's latest call; if there is none,
                    // setCallResult ignores the null event.
                    setCallResult(CallEventUtils.performDrop(context), CallEventBus.getInstance().getLatestCall());
                    AppSettings.getInstance().putBoolean2("accepted", false);
                } else {
                    callInfo.answered = true;
                }
            }
        }

        if (sensorRegistered) {
            SensorManager sensorManager = (SensorManager) MyApplication.getAppContext().getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(flipListener);
            sensorRegistered = false;
        }
    }

    /**
     * Starts a fresh bus call for the dialled number; contacts get no dialog and no remote-config
     * refresh.
     */
    public final void onOutgoingCall(Context context, String rawPhoneNumber) {
        CallEventBus.getInstance().reset();
        resetServices();
        CallUtils callUtils = CallUtils.INSTANCE;
        CallInfo callInfo = callUtils.lookupCallInfo(context, rawPhoneNumber);
        CallEventSource.Event event = callUtils.createCall(callInfo, CallEventSource.CallState.OUTGOING);
        stateHistory.add(CallEventSource.CallState.OUTGOING);
        if (callInfo.contacted) {
            return;
        }
        showCallDialog(context, event, true);
        AppUpdateChecker.getInstance().refreshRemoteConfig();
    }

    /**
     * The outgoing-call action is checked before any state, so that broadcast goes to
     * onOutgoingCall whatever state extra it carries; a null or unknown state does nothing.
     */
    public final void dispatchPhoneState(Context context, Intent intent, String action, String state) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            String outNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            onOutgoingCall(context, outNumber);
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            handleRinging(context, phoneNumber);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            onOffhook(context);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            endCall(context);
            PostCallTasks.onCallEnded();
        }
    }

    // Skips broadcasts without a number on newer systems and repeats of the last action/state pair
    public final boolean isDuplicateEvent(Intent intent, String action, String state) {
        // On Pie and later, a non-outgoing broadcast without the incoming-number extra is treated
        // as a duplicate, so only copies that carry the number are handled. If the toggle setting
        // is on, such an idle copy still restores the ringer.
        if (SdkVersion.isPieOrLater() && !Intent.ACTION_NEW_OUTGOING_CALL.equals(action)
                && !intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)) {
             if (AppSettings.getInstance().getBool("toggle") && TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                CallEventUtils.restoreRinger();
             }
            return true;
        }

        // Only actions containing "PHONE_STATE" are compared. For example, RINGING followed by
        // RINGING on the same action is dropped, while RINGING then OFFHOOK is kept.
        if (action != null && action.contains("PHONE_STATE") && action.equals(prevAction)) {
            if (state != null && state.equals(this.state)) {
                return true;
            }
        }
        // The history shifts only for accepted events: after RINGING then OFFHOOK, prevState is
        // RINGING and state is OFFHOOK.
        prevState = this.state;
        prevAction = action;
        this.state = state;

        return false;
    }

    /**
     * Accepts the standard phone-state action, the variant action strings listed, and the
     * new-outgoing-call action; anything else is ignored by onReceive.
     */
    public final boolean isPhoneStateAction(String action) {
        return "android.intent.action.PHONE_STATE".equals(action)
                || "android.intent.action.PHONE_STATE_EXT".equals(action)
                || "android.intent.action.PHONE_STATE_2".equals(action)
                || "android.intent.action.PHONE_STATE2".equals(action)
                || "android.intent.action.DUAL_PHONE_STATE".equals(action)
                || Intent.ACTION_NEW_OUTGOING_CALL.equals(action);
    }



    /**
     * Synchronized so that broadcasts are handled one at a time and the shared state fields are
     * not interleaved.
     */
    synchronized public void onReceive(Context context, Intent intent) {
        CallEventBus.getInstance().updateEnabled(context, false);

        String action = intent.getAction();
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        // Outgoing-call broadcasts are ignored unless the outgoing-calls permission is held.
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)
                && !PermissionHelper.hasOutgoingCallsPermission()) {
            return;
        }
        if (!isPhoneStateAction(action)) {
            LogWriter.getInstance().writeLog(TAG, "[phone satate not is change][onReceive] action: " + action + ", extra: " + state + ", num: "
                    + intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
            return;
        }

        if (isDuplicateEvent(intent, action, state)) {
            LogWriter.getInstance().writeLog(TAG, "[duplicate phone event][onReceive] action: " + action + ", extra: " + state + ", num: "
                    + intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
            return;
        }

        // The feature check chooses the path; the two paths keep their call info in different
        // stores (CallEventBus and CallInfoBus), so one call should stay on one path.
        if (SdkVersion.isFeatureOneEnabled()) {
            dispatchPhoneState(context, intent, action, state);
            CallEventSource.Event event = CallEventBus.getInstance().getLatestCall();
            CallInfo callInfo = event == null ? null : event.getCallInfo();
            LogWriter.getInstance().writeLog(TAG, "[onReceive] action:"
                    + action + ", extra:" + state + ", num:" + intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)
                    + "[onReceive] action:" + action + ", extra:" + state + ", num:" + intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)
                    + (callInfo != null ? (", block:" + callInfo.shouldBlock + ", processNum:" + callInfo.number + ", e164:" + callInfo.e164) : ""));

        } else {
            handleLegacyState(context, intent, action, state);
        }
    }


    /**
     * Hides the call overlay and sends a stop intent to BlockCallNotifyService. Before the start,
     * the notification-listener and main-service status is recorded as Crashlytics custom keys.
     */
    public final void stopAllCallDialogs(Context context) {
        CallDialogHelper.hideCallDialog(context);
        Intent intent = new Intent();
        intent.setAction("com.pelmetro.callfilter.stop_block_notify");
        intent.setClass(context, BlockCallNotifyService.class);
        CrashlyticsLog.logDebug("CallReceiverSingleton", " [stopAllCallDialog] hasNotificationAccessPermission = " + PermissionHelper.isNotificationListenerEnabled(context) + " || isMainServiceActive = " + MainService.isActive);
        FirebaseCrashlytics.getInstance().setCustomKey("hasNotificationAccessPermission", PermissionHelper.isNotificationListenerEnabled(context));
        FirebaseCrashlytics.getInstance().setCustomKey("isMainServiceActive", MainService.isActive);
        BaseForegroundService.startService(context, intent);
    }

    /**
     * Sends an analytics event only for contacts, and clears the history whether or not the caller
     * is a contact.
     */
    public final void logContactCall(CallInfo callInfo) {
        if (stateHistory != null) {
            if (callInfo.contacted) {
                String contactCallType = "";
                // Checked in priority order: any OUTGOING gives outgoing; RINING together with
                // OFFHOOK gives incoming, for example [RINING, OFFHOOK]; a history of at most one
                // entry, such as [RINING], gives missed. Other histories, such as two RINING
                // entries with no OFFHOOK, log nothing.
                if (stateHistory.contains(CallEventSource.CallState.OUTGOING)) {
                    contactCallType = "contact_call_outgoing";
                } else if (stateHistory.contains(CallEventSource.CallState.RINING) && stateHistory.contains(CallEventSource.CallState.OFFHOOK)) {
                    contactCallType = "contact_call_incoming";
                } else if (stateHistory.size() <= 1) {
                    contactCallType = "contact_call_missed";
                }

                if (!TextUtils.isEmpty(contactCallType)) {
                    Analytics2.logFlurryEvent("50_contact_call", contactCallType);
                }
            }
            stateHistory.clear();
        }
    }

    /**
     * Maps the boolean to SUCCESS or FAILURE on the event's call info; a null event leaves
     * everything unchanged.
     */
    public final void setCallResult(boolean success, CallEventSource.Event event) {
        if (event != null) {
            event.getCallInfo().setBlockResult(success ? CallInfo.BlockResult.SUCCESS : CallInfo.BlockResult.FAILURE);
        }
    }
}
