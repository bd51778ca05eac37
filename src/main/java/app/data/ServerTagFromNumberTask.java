/*
 * Carries an e164, a number and a type to RealmHelper's executor thread. There it opens its own
 * Realm, applies ServerTagFromNumberTransaction and closes the Realm in every path. Transaction
 * errors are recorded to Crashlytics and swallowed, a null Realm is only logged, and call()
 * returns null either way.
 */
package app.data;

import androidx.annotation.NonNull;

import app.compat.CrashlyticsLog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;

import java.util.concurrent.Callable;

public class ServerTagFromNumberTask implements Callable<Object> {

    @NonNull
    public final String e164;

    @NonNull
    public final String number;

    /**
     * Read only by the transaction, where -200 gives category 4 and every other value gives
     * category 0.
     */
    public final int type;

    public ServerTagFromNumberTask(String e164, String number, int type) {
        this.e164 = e164;
        this.number = number;
        this.type = type;
    }

    public Object call() {
        Realm realm = RealmHelper.openRealm();
        if (realm != null) {
            try {
                realm.executeTransaction(new ServerTagFromNumberTransaction(this));
            } catch (Throwable e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                realm.close();
            }
        } else {
            CrashlyticsLog.logDebug("RealmHelper", "[asyncInsertOrUpdateServerTag] null realm object");
        }

        return null;
    }
}
