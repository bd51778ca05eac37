package host;

/**
 * A screen that owns a floating action button.
 */
public interface FabHost {
    void showFab();

    void hideFab();
}
