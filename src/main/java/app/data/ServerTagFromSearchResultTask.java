/*
 * Carries an e164, a number and an optional search result to RealmHelper's executor thread. There
 * it opens its own Realm, runs ServerTagFromSearchResultTransaction and closes the Realm in every
 * path. Transaction errors go to Crashlytics and are swallowed, and a null Realm is only logged;
 * call() always returns null unless openRealm itself throws.
 */
package app.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.compat.CrashlyticsLog;

import com.evberia.whoscallsdk.object.WCSearchResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;

import java.util.concurrent.Callable;

public class ServerTagFromSearchResultTask implements Callable<Object> {

    @NonNull
    public final String e164;

    @NonNull
    public final String number;

    /**
     * Null means no result: the transaction then still writes a tag, with an empty name, category
     * 4 and vote count 0.
     */
    @Nullable
    public final WCSearchResult result;

    public ServerTagFromSearchResultTask(String e164, String number, @Nullable WCSearchResult result) {
        this.e164 = e164;
        this.number = number;
        this.result = result;
    }

    public Object call() {
        Realm realm = RealmHelper.openRealm();
        if (realm != null) {
            try {
                realm.executeTransaction(new ServerTagFromSearchResultTransaction(this));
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
