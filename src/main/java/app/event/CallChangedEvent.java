package app.event;

/**
 * Posted on the app's event bus when the call log has filled in the latest call (its duration and
 * type), so an open call-end dialog can show them.
 */
public class CallChangedEvent {
}
