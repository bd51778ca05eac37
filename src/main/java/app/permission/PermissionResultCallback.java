package app.permission;

/**
 * The answer after the user came back from a permission or system settings screen.
 */
public interface PermissionResultCallback {
    /**
     * onGranted means the requested permission or setting is now in place.
     */
    void onGranted();

    void onDenied();
}
