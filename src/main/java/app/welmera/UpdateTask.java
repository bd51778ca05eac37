/*
 * Base state for a scheduled update. The scheduler sets the force, partial and auto flags, and
 * sometimes a progress callback, before posting the task. The worker then calls update and run and
 * stores run's return value as the retry count that CallbackHandler reads. assetInfo and version
 * are read by subclasses when they prepare packaged files.
 */
package app.welmera;

import org.json.JSONObject;

public abstract class UpdateTask {
    public UpdateScheduler.TaskType type;
    public ProgressCallback progressCallback = null;
    /**
     * Starts at 2; WorkerHandler overwrites it before sending 2001, and CallbackHandler treats 0
     * as success.
     */
    public int retries = 2;
    public boolean completed = false;
    public boolean partialUpdate = false;
    public boolean forceUpdate = false;
    public boolean autoUpdate = false;
    public JSONObject assetInfo = null;
    public long version = 0;

    public UpdateTask(UpdateScheduler.TaskType type) {
        this.type = type;
    }

    /**
     * Returning true makes the worker go on to run; false finishes the task with retries set to 1.
     */
    public abstract boolean update();

    /**
     * Returns the new retry count, where 0 is read as success.
     */
    public abstract int run();

    public int getRetries() {
        return retries;
    }

    public UpdateScheduler.TaskType getType() {
        return type;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    /**
     * Compares only type, so any two tasks of the same type are equal; this is what lets
     * pendingTasks.remove find a task.
     */
    @Override
    public boolean equals(Object o) {
        UpdateTask task = (UpdateTask) o;
        return this.type == task.type;
    }

    public boolean isPartialUpdate() {
        return partialUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    public void setProgressCallback(ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    public void setPartialUpdate(boolean partialUpdate) {
        this.partialUpdate = partialUpdate;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public interface ProgressCallback {
        void onProgress(UpdateTask task, float progress);
    }
}
