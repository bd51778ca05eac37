/*
 * Writes one custom-number entry in its own Realm transaction and is submitted by RealmHelper to
 * its single-thread executor. call() opens a Realm, hands this task to CustomNumberTransaction and
 * closes the Realm in every path. Transaction errors are recorded to Crashlytics and not rethrown,
 * so call() returns null whether or not the write succeeded.
 */
package app.data;

import app.compat.CrashlyticsLog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;

import java.util.concurrent.Callable;

public class CustomNumberTask implements Callable<Object> {

    public final int mainCategory;

    public final String name;

    public final String number;

    public CustomNumberTask(int mainCategory, String name, String number) {
        this.mainCategory = mainCategory;
        this.name = name;
        this.number = number;
    }

    @Override
    public Object call() {
        // openRealm may return null or throw RealmPermissionException; that throw is outside the
        // try, so it escapes call() and reaches the subscriber's onError.
        Realm realm = RealmHelper.openRealm();
        if (realm != null) {
            try {
                realm.executeTransaction(new CustomNumberTransaction(this));
            } catch (Throwable e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                realm.close();
            }

        } else {
            CrashlyticsLog.logDebug("RealmHelper", "[asyncInsertOrUpdateCustomNumber] null realm object");
        }

        return null;
    }
}
