/*
 * Carries an e164 and a number to RealmHelper's executor thread. There it opens its own Realm,
 * runs ServerTagFromWelmeRaTransaction and closes the Realm in every path. Transaction errors are
 * recorded to Crashlytics and swallowed, a null Realm is only logged, and call() returns null
 * either way.
 */
package app.data;

import androidx.annotation.NonNull;

import app.compat.CrashlyticsLog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;

import java.util.concurrent.Callable;

public class ServerTagFromWelmeRaTask implements Callable<Object> {

    @NonNull
    public final String e164;

    @NonNull
    public final String number;

    public ServerTagFromWelmeRaTask(String e164, String number) {
        this.e164 = e164;
        this.number = number;
    }

    public Object call() {
        Realm realm = RealmHelper.openRealm();
        if (realm != null) {
            try {
                realm.executeTransaction(new ServerTagFromWelmeRaTransaction(this));
            } catch (Throwable e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                realm.close();
            }
        } else {
            CrashlyticsLog.logDebug("RealmHelper", "[asyncInsertOrUpdateServerTagFromWelmeRa] null realm object");
        }

        return null;
    }
}
