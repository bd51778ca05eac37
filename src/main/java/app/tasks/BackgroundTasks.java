package app.tasks;

import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.workers.WorkScheduler;

import app.compat.PushReceiver;

/**
 * The app's background work: scheduled once the application has started, and the push info
 * update, deferred until the main screen is first idle.
 */
public class BackgroundTasks {
    public static void initialize() {
        WorkScheduler.schedule();
    }

    public static void onMainIdle() {
        // Runs only once the main screen is idle. No context is passed in, so the application
        // context is used.
        PushReceiver.scheduleDelayedUpdate(MyApplication.getAppContext());
    }
}
