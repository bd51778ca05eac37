package hotlist;

import app.helpers.DeviceEnvironment;

/**
 * Whether the hotlist (real-time spam list) may be used: it comes with the activated app, the
 * purchase check that DeviceEnvironment makes.
 */
public class HotlistAccess {
    public static boolean isUnlocked() {
        // Asked on every call, not cached, so activation changes show at once.
        return DeviceEnvironment.isAppActivated();
    }
}
