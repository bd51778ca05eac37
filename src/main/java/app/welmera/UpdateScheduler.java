/*
 * Runs update tasks one at a time on a background HandlerThread and reports their progress on the
 * thread that built the scheduler. enqueue builds a task through createTask, records it in
 * pendingTasks and posts message 1001 to WorkerHandler. WorkerHandler optionally checks for an
 * update, runs the task and stores run's result as the retry count. It then sends messages 2005,
 * 2004, 2003 and 2001 back to CallbackHandler, which calls the listeners, removes the finished
 * task and writes timestamps to settings. pendingTasks is changed by enqueue and by
 * CallbackHandler, never by the worker thread.
 */
package app.welmera;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.compat.AppInfo;
import app.compat.AppLogger;
import app.data.RealmHelper;
import app.list.AppSettings;
import app.prefs.PrefStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UpdateScheduler {
    public static final String TAG = "c";

    public HandlerThread workerThread = null;
    public WorkerHandler workerHandler = null;
    public CallbackHandler uiHandler = null;
    public ProgressListener progressListener = null;
    public StateListener stateListener = null;
    /**
     * Holds each task that has been enqueued and not yet finished; there is at most one per
     * TaskType because createTask refuses duplicates, and CallbackHandler removes an entry on
     * message 2001.
     */
    public List<UpdateTask> pendingTasks = new ArrayList<>();

    /**
     * Each value maps to one task class in createTask; the three INTERNAL_ types read packaged
     * data instead of the network.
     */
    public enum TaskType {
        SPAM_DATABASE,
        REALTIME_DATABASE,
        WC_SPAM_DATABASE,
        INTERNAL_SPAM_DATABASE,
        INTERNAL_REAL_TIME_DB,
        INTERNAL_WC_SPAM_DATABASE,
        UPGRADE_DATABASE,
        UPDATE_DB_LANGUAGE,
        UPGRADE_REALM_DB;
    }

    /**
     * Called on the callback thread: onStart when run begins (2003), onProgress for 2002, and
     * onFinish after the task has left pendingTasks (2001).
     */
    public interface ProgressListener {
        void onProgress(UpdateTask task, float ratio);

        void onStart(UpdateTask task);

        void onFinish(UpdateTask task);
    }

    /**
     * Brackets the update check, with onTaskBegin on 2005 and onTaskEnd on 2004; neither fires for
     * forced tasks, which skip the check.
     */
    public interface StateListener {
        void onTaskBegin(UpdateTask task);

        void onTaskEnd(UpdateTask task, boolean result);
    }

    /**
     * The threads start at once; CallbackHandler binds to the calling thread's Looper, so the
     * constructor must run on a thread that has one.
     */
    public UpdateScheduler(ProgressListener progressListener) {
        this.progressListener = progressListener;
        initThreads();
    }

    /**
     * Called on the worker thread through a task's ProgressCallback; it packs the ratio into a
     * Bundle under "progress" and sends it as message 2002, and it does nothing once shutdown has
     * cleared uiHandler.
     */
    private void postProgress(UpdateTask task, float progress) {
        if (uiHandler != null) {
            Message m = uiHandler.obtainMessage(2002, 0, 0, task);
            Bundle b = new Bundle();
            b.putFloat("progress", progress);
            m.setData(b);
            uiHandler.sendMessage(m);
        }
    }

    /**
     * Returns null when a task of the same type is already pending, which is how enqueue drops
     * duplicates: enqueuing SPAM_DATABASE twice before the first finishes posts only one task. The
     * two WC types take their region from AppInfo.resolveRegion when the task is created.
     */
    public final UpdateTask createTask(TaskType type) {
        UpdateTask task = null;

        UpdateTask temp;
        Iterator iter = pendingTasks.iterator();
        while (iter.hasNext()) {
            temp = (UpdateTask) iter.next();
            if (temp.getType() == type)
                return null;
        }

        switch (type) {
            case SPAM_DATABASE:
                task = new WelmeRaUpdateTask();
                break;
            case REALTIME_DATABASE:
                task = new UpdateRealTimeDbTask();
                break;
            case INTERNAL_SPAM_DATABASE:
                task = new InternalWelmeRa();
                break;
            case INTERNAL_REAL_TIME_DB:
                task = new InternalRealtimeDb();
                break;
            case WC_SPAM_DATABASE:
                task = new UpdateWcWelmeRaTask(AppInfo.resolveRegion());
                break;
            case INTERNAL_WC_SPAM_DATABASE:
                task = new InternalWcWelmeRa(AppInfo.resolveRegion());
                break;
            case UPGRADE_DATABASE:
                task = new UpgradeDatabaseTask();
                break;
            case UPDATE_DB_LANGUAGE:
                task = new UpdateDbLangTask();
                break;
            case UPGRADE_REALM_DB:
                task = new UpgradeRealmDbTask();
                break;
        }


        return task;
    }

    /**
     * The callback handler is built first so it can be given to the worker handler; the thread is
     * started before getLooper, which returns null for a thread that has not started.
     */
    public final void initThreads() {
        uiHandler = new CallbackHandler(this);
        workerThread = new HandlerThread("us_nonui", 1);
        workerThread.start();
        workerHandler = new WorkerHandler(workerThread.getLooper(), uiHandler);
    }

    /**
     * A task leaves the list only when 2001 is handled, so the scheduler stays busy through the
     * finish message, including its 1500 ms delay when no update was found.
     */
    public boolean isIdle() {
        return pendingTasks.size() <= 0;
    }

    /**
     * The callback handler is detached first so later worker messages find no scheduler, then
     * pending tasks are dropped, then the worker queue is emptied and its thread quit. A task
     * already running is not interrupted; its later messages see a null callbackHandler and are
     * not sent.
     */
    public void shutdown() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.detach();
            uiHandler = null;
        }
        pendingTasks.clear();

        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler.detach();
            workerHandler = null;
        }

        if (workerThread != null) {
            workerThread.quit();
            workerThread = null;
        }
    }

    public void setStateListener(StateListener l) {
        stateListener = l;
    }

    /**
     * After shutdown workerHandler is null, so this only clears pendingTasks. force skips the
     * update check; partial and auto are stored on the task, and auto changes which timestamps are
     * written when the task finishes.
     */
    public void enqueue(TaskType type, boolean force, boolean partial, boolean auto) {
        if (workerHandler != null) {
            UpdateTask t = createTask(type);
            if (t == null)
                return;

            pendingTasks.add(t);
            // Only these two types report progress, so other tasks never produce message 2002.
            if (t.getType() == TaskType.INTERNAL_SPAM_DATABASE || t.getType() == TaskType.INTERNAL_WC_SPAM_DATABASE) {
                t.setProgressCallback(new UpdateTask.ProgressCallback() {
                    @Override
                    public void onProgress(UpdateTask task, float progress) {
                        postProgress(task, progress);
                    }
                });
            }
            t.setForceUpdate(force);
            t.setPartialUpdate(partial);
            t.setAutoUpdate(auto);
            // Message 1001 carries the task itself and is handled on the worker thread.
            Message msg = workerHandler.obtainMessage();
            msg.what = 1001;
            msg.obj = t;

            workerHandler.sendMessage(msg);
        } else {
            pendingTasks.clear();
        }
    }

    /**
     * Runs on the worker looper and holds the callback handler until detach; after that, messages
     * back are skipped.
     */
    public static final class WorkerHandler extends Handler {
        public Handler callbackHandler = null;

        public WorkerHandler(Looper looper, Handler callbackHandler) {
            super(looper);
            this.callbackHandler = callbackHandler;
        }

        public void detach() {
            callbackHandler = null;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001: { // task enqueued
                    UpdateTask task = (UpdateTask) msg.obj;

                    // A forced task skips update() and goes straight to run.
                    boolean skipUpdate = task.isForceUpdate();

                    boolean hasUpdate = false;

                    if (!skipUpdate) {
                        if (callbackHandler != null) {
                            Message callback = callbackHandler.obtainMessage(2005);
                            callback.obj = task;
                            callbackHandler.sendMessage(callback);
                        }

                        try {
                            // A RealmPermissionException is logged and leaves hasUpdate false, so
                            // the task is not run.
                            hasUpdate = task.update();
                        } catch (RealmHelper.RealmPermissionException e) {
                            AppLogger.logError(TAG, "Realm error in NonUi update db : " + e.getMessage());

                        }

                        if (callbackHandler != null) {
                            Message callback = callbackHandler.obtainMessage(2004);
                            callback.obj = task;
                            callbackHandler.sendMessage(callback);
                        }
                    }

                    long delay = 0;
                    // With an update (or when forced), run's return value becomes the retry count
                    // and 2001 is sent at once; otherwise retries is set to 1 and 2001 is delayed
                    // 1500 ms.
                    if (hasUpdate || skipUpdate) {
                        if (callbackHandler != null) {
                            Message callback = callbackHandler.obtainMessage(2003);
                            callback.obj = task;
                            callbackHandler.sendMessage(callback);
                        }

                        task.setRetries(task.run());
                    } else {
                        delay = 1500;
                        task.setRetries(1);
                    }

                    if (callbackHandler != null) {
                        Message callback = callbackHandler.obtainMessage(2001);
                        callback.obj = task;
                        callbackHandler.sendMessageDelayed(callback, delay);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * built the scheduler; after detach every message is ignored.
     */
    public static final class CallbackHandler extends Handler {
        public UpdateScheduler scheduler = null;

        public CallbackHandler(UpdateScheduler scheduler) {
            this.scheduler = scheduler;
        }

        public void detach() {
            scheduler = null;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2005: { // update check begins
                    if (scheduler == null)
                        return;

                    if (scheduler.stateListener != null) {
                        UpdateTask task = (UpdateTask) msg.obj;
                        if (task == null)
                            return;

                        scheduler.stateListener.onTaskBegin(task);
                    }
                    break;
                }
                case 2004: { // update check done
                    if (scheduler == null)
                        return;

                    if (scheduler.pendingTasks == null)
                        return;

                    if (scheduler.stateListener != null) {
                        UpdateTask task = (UpdateTask) msg.obj;
                        if (task == null)
                            return;

                        if (scheduler.stateListener != null) {
                            // Passes the task's completed flag as the result.
                            scheduler.stateListener.onTaskEnd(task, task.completed);
                        }
                    }

                    break;
                }
                case 2003: { // task run starts
                    if (scheduler == null)
                        return;
                    UpdateTask task = (UpdateTask) msg.obj;
                    if (scheduler.progressListener != null) {
                        scheduler.progressListener.onStart(task);
                    }
                    break;
                }
                case 2001: { // task finished
                    if (scheduler == null)
                        return;

                    List tasks = scheduler.pendingTasks;
                    if (tasks == null)
                        return;

                    UpdateTask updateTask = (UpdateTask) msg.obj;
                    // remove relies on UpdateTask.equals, which compares types only, so it drops
                    // the pending task of this type; because createTask allows only one per type,
                    // that is this task.
                    tasks.remove(updateTask);

                    // Retries of 0 mean run succeeded: network spam tasks record autoUpdateTs only
                    // when started automatically, REALTIME_DATABASE records updateHlTs, and the
                    // packaged and upgrade types set the stored value to -1. Types with no case,
                    // such as UPDATE_DB_LANGUAGE, write nothing.
                    if (updateTask.getRetries() == 0) {
                        switch (updateTask.getType()) {
                            case SPAM_DATABASE:
                            case WC_SPAM_DATABASE:
                                if (updateTask.isAutoUpdate())
                                    AppSettings.getInstance().putLong2("autoUpdateTs", System.currentTimeMillis());
                                break;
                            case REALTIME_DATABASE:
                                AppSettings.getInstance().putLong2("updateHlTs", System.currentTimeMillis());
                                break;
                            case INTERNAL_SPAM_DATABASE:
                            case INTERNAL_WC_SPAM_DATABASE:
                            case UPGRADE_DATABASE:
                                AppSettings.getInstance().putLong2("autoUpdateTs", -1L);
                                break;
                            case INTERNAL_REAL_TIME_DB:
                                AppSettings.getInstance().putLong2("updateHlTs", -1L);
                                break;
                        }
                    }

                    // prefLastDbCheckTs is written for the three network types on success, or with
                    // retries of 1 (also set when no update was found) for a task not started
                    // automatically; an automatic SPAM_DATABASE check that found nothing leaves it
                    // unchanged.
                    if (updateTask.getRetries() == 0 || (updateTask.getRetries() == 1 && !updateTask.isAutoUpdate())) {
                        switch (updateTask.getType()) {
                            case SPAM_DATABASE:
                            case REALTIME_DATABASE:
                            case WC_SPAM_DATABASE:
                                PrefStore.getInstance().putLong("prefLastDbCheckTs", System.currentTimeMillis());
                                break;
                        }
                    }

                    if (scheduler.progressListener != null) {
                        scheduler.progressListener.onFinish(updateTask);
                    }
                    break;
                }
                case 2002: { // progress report
                    if (scheduler == null)
                        return;

                    UpdateTask task = (UpdateTask) msg.obj;
                    if (task == null)
                        return;

                    // The ratio is read back under the same "progress" key postProgress used, with
                    // 0 as the default.
                    Bundle b = msg.getData();
                    if (scheduler.progressListener != null && b != null)
                        scheduler.progressListener.onProgress(task, b.getFloat("progress",  0.f));
                    break;
                }
            }
        }
    }
}
