package main;

/**
 * Told when the block-history list scrolls.
 */
public interface MainPageListener {
    /**
     * Only the direction is passed, no distance or position.
     */
    void onScrollDown();

    void onScrollUp();
}
