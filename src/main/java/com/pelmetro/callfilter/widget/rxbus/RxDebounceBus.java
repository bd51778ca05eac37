package com.pelmetro.callfilter.widget.rxbus;

import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action1;

/**
 * A bus of named events (strings). A subscriber to one name gets it once after a burst of posts
 * of that name has been quiet for DEBOUNCE_MS, on the given scheduler.
 */
public class RxDebounceBus extends RxBus {
    public static final long DEBOUNCE_MS = 300;

    public Subscription subscribe(final String eventName, Action1<Object> action, Scheduler scheduler) {
        // Other names and non-string events are dropped. E.g. posts at 0, 100 and 250 ms deliver
        // one event near 550 ms.
        return subject.filter(event -> eventName.equals(event))
                .debounce(DEBOUNCE_MS, TimeUnit.MILLISECONDS)
                .observeOn(scheduler)
                .subscribe(action);
    }
}
