/*
 * Upserts the ServerTag for task.e164 from the search result, or writes an empty one when the
 * result is null, and sets its expiry one day ahead. RealmHelper.linkServerTag then attaches it to
 * the number info and its records and may remove a user tag whose text matches the new name.
 */
package app.data;

import androidx.annotation.NonNull;

import io.realm.Realm;

public class ServerTagFromSearchResultTransaction implements Realm.Transaction {

    @NonNull
    private final ServerTagFromSearchResultTask task;

    public ServerTagFromSearchResultTransaction(@NonNull ServerTagFromSearchResultTask task) {
        this.task = task;
    }

    @Override
    public void execute(Realm realm) {
        ServerTag serverTag = realm.where(ServerTag.class)
                .equalTo("e164", task.e164)
                .findFirst();

        final long nowTime = System.currentTimeMillis();
        if (serverTag == null) {
            serverTag = new ServerTag();
            serverTag.realmSet$e164(task.e164);
            serverTag.realmSet$create_ts(nowTime);
        }

        serverTag.realmSet$number(task.number);
        serverTag.realmSet$update_ts(nowTime);
        // 86,400,000 ms, one day; the int product does not overflow before it is widened to long.
        serverTag.realmSet$expire_ts(nowTime + 1 * 24 * 60 * 60 * 1000);

        // The null branch leaves source and sourceCategory untouched, so an existing row keeps
        // them.
        if (task.result == null) {
            serverTag.realmSet$name("");
            serverTag.realmSet$category(4);
            serverTag.realmSet$vote_cnt(0);
        } else {
            serverTag.realmSet$vote_cnt(task.result.getVoteNumber());
            serverTag.realmSet$name(task.result.getDialogName());
            serverTag.realmSet$source(3);
            serverTag.realmSet$sourceCategory(task.result.getDialogCategory());
            // category is taken from getSource(), while the source field itself is fixed to 3
            // above; the two are separate fields and easy to mix up when editing.
            serverTag.realmSet$category(task.result.getSource());
        }

        serverTag = realm.copyToRealmOrUpdate(serverTag);
        RealmHelper.linkServerTag(realm, task.e164, task.number, serverTag);
    }
}
