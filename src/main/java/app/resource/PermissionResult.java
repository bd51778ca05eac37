package app.resource;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a permission request that was not fully granted: the entries still missing.
 */
public class PermissionResult {
    public final List<String> missing;

    public PermissionResult(List<String> missing) {
        // Never null: a null list becomes an empty one.
        this.missing = missing != null ? missing : new ArrayList<String>();
    }
}
