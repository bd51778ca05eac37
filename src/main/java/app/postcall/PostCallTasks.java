package app.postcall;

import com.pelmetro.callfilter.MyApplication;

import app.compat.AppUtils;

/**
 * Work after a call has ended: the lock screen closes when a call rings, so the charging lock
 * screen check runs again.
 */
public class PostCallTasks {
    public static void onCallEnded() {
        // No context is passed in, so the application context is used.
        AppUtils.startChargingLockCheck(MyApplication.getAppContext());
    }
}
