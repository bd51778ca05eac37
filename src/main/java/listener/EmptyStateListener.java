package listener;

/**
 * Told whether a list has become empty or has items again.
 */
public interface EmptyStateListener {
    /**
     * True when the list has no items, false once it has any.
     */
    void onEmptyStateChanged(boolean empty);
}
