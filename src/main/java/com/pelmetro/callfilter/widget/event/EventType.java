package com.pelmetro.callfilter.widget.event;

/**
 * Events of the charging lock screen posted on the app's event bus (widget.rxbus.RxBus).
 */
public class EventType {

    /**
     * The charging lock screen's service changed state, e.g. its charging quiet mode ended, so a
     * screen showing that mode as on refreshes it.
     */
    public static class ServiceStateEvent {
    }
}
