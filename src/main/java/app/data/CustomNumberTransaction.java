/*
 * Adapts a CustomNumberTask to Realm.Transaction: execute passes the task's three fields to
 * RealmHelper.insertOrUpdateCustomNumber inside the transaction Realm has begun.
 */
package app.data;

import androidx.annotation.NonNull;

import io.realm.Realm;

public class CustomNumberTransaction implements Realm.Transaction {

    @NonNull
    private final CustomNumberTask task;

    public CustomNumberTransaction(@NonNull CustomNumberTask task) {
        this.task = task;
    }

    @Override
    public void execute(Realm realm) {
        RealmHelper.insertOrUpdateCustomNumber(realm, task.mainCategory, task.name, task.number);
    }
}
