package com.pelmetro.callfilter.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.util.LogWriter;
import com.pelmetro.callfilter.util.NetworkUtils;
import com.pelmetro.callfilter.util.OJni;

import app.compat.AppInfo;
import app.compat.ToastUtil;
import app.list.AppSettings;
import app.welmera.UpdateScheduler;
import app.welmera.UpdateTask;

/**
 * Runs the database updates that WelmeRaUpdater, the app start, a language change and the Realm
 * migration ask for, through UpdateScheduler, and tells the screens how they go with local
 * broadcasts. It stops itself when the scheduler has no task left.
 */
public class UpdateService extends BaseForegroundService
        implements UpdateScheduler.ProgressListener, UpdateScheduler.StateListener {
    public static final String TAG = "UpdateService";

    public enum UpdateState {
        NOT_START, CHECKING, UPDATING, COMPLETE
    }

    // Read by the screens on the main thread; the scheduler reports on the same thread.
    private static UpdateState updateState = UpdateState.NOT_START;
    private static UpdateState welmeRaState = UpdateState.NOT_START;

    private UpdateScheduler scheduler;
    private boolean toastResult = false;

    public static void start(Context context) {
        startAction(context, "callfilter.action.init_database");
    }

    /** The language changed: the category names are localized again. */
    public static void restart(Context context) {
        startAction(context, "callfilter.action.update_db_language");
    }

    public static void startRealmUpgrade(Context context) {
        startAction(context, "callfilter.action.upgrade_realm_db");
    }

    private static void startAction(Context context, String action) {
        Intent intent = new Intent();
        intent.setClass(context, UpdateService.class);
        intent.setAction(action);
        BaseForegroundService.startService(context, intent);
    }

    /** The state of all update tasks together: COMPLETE once the last one finished. */
    public static UpdateState getUpdateState() {
        return updateState;
    }

    /** The state of the spam database update alone, which the dashboard's update card shows. */
    public static UpdateState getWelmeRaUpdateStatus() {
        return welmeRaState;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Built on the main thread: the scheduler's callback handler needs its Looper.
        scheduler = new UpdateScheduler(this);
        scheduler.setStateListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundIfRequested(intent, this);
        // A null intent gives a null action. That matches no branch, so the service only stops if
        // it is idle.
        String action = intent == null ? null : intent.getAction();
        if ("callfilter.action.update_database".equals(action)) {
            enqueueUpdate(intent);
        } else if ("callfilter.action.init_database".equals(action)) {
            enqueueBundledDatabases();
        } else if ("callfilter.action.update_db_language".equals(action)) {
            scheduler.enqueue(UpdateScheduler.TaskType.UPDATE_DB_LANGUAGE, false, false, false);
        } else if ("callfilter.action.upgrade_realm_db".equals(action)) {
            scheduler.enqueue(UpdateScheduler.TaskType.UPGRADE_REALM_DB, false, false, false);
        }
        // Runs after every start. An unknown action, a request dropped for lack of network, or
        // nothing to import stops the service at once when the scheduler is empty.
        stopIfIdle();
        return START_NOT_STICKY;
    }

    /**
     * extra_update_type 1 is the spam database of the region, 2 the hotlist, 3 the spam database
     * on the weekly schedule and 4 a forced hotlist refresh. A request with extra_toast_result is
     * the user's own; every other one is automatic and stamps autoUpdateTs when it succeeds.
     */
    private void enqueueUpdate(Intent intent) {
        // Without the extra, the request is type 1, the region's spam database.
        int type = intent.getIntExtra("extra_update_type", 1);
        boolean toast = intent.getBooleanExtra("extra_toast_result", false);
        boolean force = intent.getBooleanExtra("extra_force_update", false);
        LogWriter.getInstance().writeLog(TAG, "[update] type: " + type + ", fromPush: "
                + intent.getBooleanExtra("extra_from_push", false));
        // Without a usable network the request is dropped before toastResult changes. No task is
        // enqueued, so no toast or broadcast follows.
        if (!NetworkUtils.isNetworkAvailable(this, AppSettings.getInstance().getBool("updateDbOverWifi"), false)) {
            return;
        }
        // OR-ed in. Once a user's request asks for a toast, automatic requests cannot clear the
        // flag. Only a finished spam-database task clears it.
        toastResult |= toast;
        switch (type) {
            case 2:
            case 4:
                // Only type 4 passes true as the second flag. extra_force_update is not read for
                // the hotlist, and the last flag is always true here.
                scheduler.enqueue(UpdateScheduler.TaskType.REALTIME_DATABASE, type == 4, false, true);
                break;
            default:
                // Types 1 and 3, and any other value, end here. The region picks the task type,
                // and the last flag is false only for the user's own request.
                scheduler.enqueue(AppInfo.isHongKongRegion() ? UpdateScheduler.TaskType.SPAM_DATABASE
                        : UpdateScheduler.TaskType.WC_SPAM_DATABASE, force, false, !toast);
                break;
        }
    }

    /**
     * Imports the databases that ship with the app, as its bundled-asset info names them, when
     * none has been installed yet: in HK the spam database and the hotlist, elsewhere the offline
     * database.
     */
    private void enqueueBundledDatabases() {
        AppSettings settings = AppSettings.getInstance();
        if (!AppInfo.isHongKongRegion()) {
            // A version of 0 means nothing installed yet. Null bundled info means there is nothing
            // to import.
            if (settings.getLong("welmeRaVersion") == 0 && OJni.getWcInfo(this) != null) {
                scheduler.enqueue(UpdateScheduler.TaskType.INTERNAL_WC_SPAM_DATABASE, false, false, false);
            }
        } else if (OJni.getJkInfo(this) != null) {
            if (settings.getLong("welmeRaVersion") == 0) {
                scheduler.enqueue(UpdateScheduler.TaskType.INTERNAL_SPAM_DATABASE, false, false, false);
            }
            if (settings.getLong("hlDbVersion") == 0) {
                scheduler.enqueue(UpdateScheduler.TaskType.INTERNAL_REAL_TIME_DB, false, false, false);
            }
        }
    }

    /**
     * The four spam database types, bundled or downloaded. Only these move welmeRaState.
     */
    private static boolean isWelmeRa(UpdateTask task) {
        switch (task.getType()) {
            case SPAM_DATABASE:
            case WC_SPAM_DATABASE:
            case INTERNAL_SPAM_DATABASE:
            case INTERNAL_WC_SPAM_DATABASE:
                return true;
            default:
                return false;
        }
    }

    private void setState(UpdateTask task, UpdateState state) {
        // updateState follows whichever task reported last, the hotlist included.
        updateState = state;
        if (isWelmeRa(task)) {
            welmeRaState = state;
        }
    }

    private void broadcast(String action, UpdateTask task, Intent extras) {
        // The given extras intent itself becomes the broadcast.
        Intent intent = extras == null ? new Intent() : extras;
        intent.setAction(action);
        // Sends the TaskType ordinal, not the 1 to 4 request code read in enqueueUpdate.
        // Reordering the enum changes what receivers read.
        intent.putExtra("extra_update_type", task.getType().ordinal());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onTaskBegin(UpdateTask task) {
        setState(task, UpdateState.CHECKING);
        broadcast("callfilter.action.version_check_start", task, null);
    }

    @Override
    public void onTaskEnd(UpdateTask task, boolean result) {
        // The state stays CHECKING here. onStart or onFinish moves it on.
        broadcast("callfilter.action.version_check_result", task,
                new Intent().putExtra("extra_update_result", result));
    }

    @Override
    public void onStart(UpdateTask task) {
        setState(task, UpdateState.UPDATING);
        broadcast("callfilter.action.update_database_started", task, null);
    }

    @Override
    public void onProgress(UpdateTask task, float ratio) {
        // The ratio is sent unscaled under the percentage key.
        broadcast("callfilter.action.update_database_progress", task,
                new Intent().putExtra("extra_update_progress_percentage", ratio));
    }

    /**
     * Retries 0 is an installed update; 1 is a check that found nothing newer, or no answer from
     * the server when the task has no info; 2 is a failed download or import.
     */
    @Override
    public void onFinish(UpdateTask task) {
        // Any retries count other than 0 is reported as a failure.
        boolean success = task.getRetries() == 0;
        if (isWelmeRa(task)) {
            welmeRaState = UpdateState.COMPLETE;
        }
        // Set before the broadcast, so receivers of the last finish already read COMPLETE.
        if (scheduler.isIdle()) {
            updateState = UpdateState.COMPLETE;
        }
        broadcast("callfilter.action.update_database_finished", task,
                new Intent().putExtra("extra_update_result", success));
        // Only the first spam-database finish after a user's request shows a toast. A hotlist
        // finish leaves the request pending.
        if (toastResult && isWelmeRa(task)) {
            toastResult = false;
            // Retries 1 with asset info gives "up to date". Retries 1 without asset info, or
            // retries 2, gives "failed".
            int message = success ? R.string.toast_db_update_success
                    : task.getRetries() == 1 && task.assetInfo != null ? R.string.toast_db_up_to_date
                    : R.string.toast_db_update_failed;
            ToastUtil.showToast(this, message, Toast.LENGTH_SHORT);
        }
        stopIfIdle();
    }

    private void stopIfIdle() {
        if (scheduler.isIdle()) {
            // stopSelf() ignores start ids. Each onStartCommand enqueues before this check, so a
            // new request keeps the scheduler busy.
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        // Called when the system destroys the service, even with tasks queued.
        scheduler.shutdown();
        super.onDestroy();
    }
}
