/*
 * Adapts a UserTagTask to Realm.Transaction, passing each field in order to
 * RealmHelper.insertOrUpdateUserTag inside the transaction Realm has begun.
 */
package app.data;

import androidx.annotation.NonNull;

import io.realm.Realm;

public class UserTagTransaction implements Realm.Transaction {

    @NonNull
    private final UserTagTask task;

    public UserTagTransaction(@NonNull UserTagTask task) {
        this.task = task;
    }

    @Override
    public void execute(Realm realm) {
        RealmHelper.insertOrUpdateUserTag(realm, task.number, task.e164, task.tag, task.desc,
                task.categoryName, task.tagDetail, task.numberType,
                task.userTagType, task.reportStatus, task.reportType);
    }
}
