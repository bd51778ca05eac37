package app.billing;

/**
 * Connection state of IabHelper's billing client.
 */
public interface SkuListener {
    void onConnected();

    /**
     * The default does nothing, so listeners only need to handle onConnected.
     */
    default void onDisconnected() {
    }
}
