package permission;

import java.util.List;

/**
 * Told once PermissionActivity has walked through the requested permission groups.
 */
public interface PermissionListener {
    void onGranted();

    /**
     * @param paths the requested entries that are still missing
     */
    void onDenied(List<String> paths);
}
