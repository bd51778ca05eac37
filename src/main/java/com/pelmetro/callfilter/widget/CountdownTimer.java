package com.pelmetro.callfilter.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * The quiet mode's one countdown ("timer mode"), shared by every screen: start counts a span down
 * on the main thread and tells the listeners each interval, at the end, or when it is cancelled.
 */
public class CountdownTimer {

    public interface Listener {
        /** Each interval while running, with the time still left. */
        void onTick(long millis);

        void onFinish();

        void onCancel();
    }

    /**
     * One per process, created on the first getInstance.
     */
    private static CountdownTimer instance = null;

    /**
     * Ticks run on the main looper, whatever thread calls start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<Listener>();
    /** The elapsed-realtime moment the countdown ends; 0 while none runs. */
    private long endTime = 0;
    private long interval = 1000L;

    public static synchronized CountdownTimer getInstance() {
        if (instance == null) {
            instance = new CountdownTimer();
        }
        return instance;
    }

    public boolean isRunning() {
        return endTime > 0;
    }

    /**
     * What is left of the running countdown; 0 when none runs.
     */
    public long getRemainingMillis() {
        if (!isRunning()) {
            return 0;
        }
        // Elapsed realtime keeps counting in deep sleep and ignores wall-clock changes, so the end
        // moment holds.
        return Math.max(0, endTime - SystemClock.elapsedRealtime());
    }

    /**
     * A listener is added once, however often it is passed.
     */
    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts counting millis down, ticking every intervalMillis; a countdown already running is
     * replaced without an onCancel.
     */
    public void start(long millis, long intervalMillis) {
        // Dropping the pending tick first means two countdowns never tick at once.
        handler.removeCallbacks(tick);
        if (millis <= 0) {
            // A zero or negative span just stops any countdown, without onCancel.
            endTime = 0;
            return;
        }
        interval = intervalMillis > 0 ? intervalMillis : 1000L;
        endTime = SystemClock.elapsedRealtime() + millis;
        // The first tick comes after one interval, or the whole span when shorter. E.g. 2500 ms at
        // 1000: ticks with 1500 and 500 left, then onFinish at 2500.
        handler.postDelayed(tick, Math.min(interval, millis));
    }

    /**
     * Stops the running countdown and tells the listeners; nothing happens when none runs.
     */
    public void cancel() {
        if (!isRunning()) {
            return;
        }
        handler.removeCallbacks(tick);
        endTime = 0;
        // A copy is walked so a listener may add or remove listeners from its callback.
        for (Listener listener : new ArrayList<Listener>(listeners)) {
            listener.onCancel();
        }
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = getRemainingMillis();
            if (left <= 0) {
                // Cleared before onFinish, so listeners already see isRunning false.
                endTime = 0;
                for (Listener listener : new ArrayList<Listener>(listeners)) {
                    listener.onFinish();
                }
                return;
            }
            for (Listener listener : new ArrayList<Listener>(listeners)) {
                listener.onTick(left);
            }
            handler.postDelayed(this, Math.min(interval, left));
        }
    };
}
