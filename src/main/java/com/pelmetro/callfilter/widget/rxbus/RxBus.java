package com.pelmetro.callfilter.widget.rxbus;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The app's in-process event bus. The default bus hands every posted event to every subscriber;
 * the debounce bus (RxDebounceBus) hands on named events, one per burst.
 */
public class RxBus {
    public enum BusType {
        Default,
        Debounce
    }

    private static final RxBus defaultBus = new RxBus();
    private static final RxDebounceBus debounceBus = new RxDebounceBus();

    /**
     * SerializedSubject lets several threads post at once; PublishSubject gives a subscriber only
     * events posted after it subscribed.
     */
    public final Subject<Object, Object> subject = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getInstance() {
        return defaultBus;
    }

    public static RxBus getBus(BusType type) {
        // Any type but Debounce, null included, gets the default bus.
        return type == BusType.Debounce ? debounceBus : defaultBus;
    }

    public void post(Object event) {
        subject.onNext(event);
    }

    public Subscription subscribe(Action1<Object> action) {
        // Actions run on the posting thread; unsubscribe the returned Subscription to stop them.
        return subject.subscribe(action);
    }
}
