/*
 * Upserts the ServerTag for task.e164 with an empty name, vote count 0, a category chosen by
 * task.type and an expiry one day ahead. It then links the tag to the number through
 * RealmHelper.linkServerTag, which may also remove a user tag whose text now matches.
 */
package app.data;

import androidx.annotation.NonNull;

import io.realm.Realm;

public class ServerTagFromNumberTransaction implements Realm.Transaction {

    @NonNull
    private final ServerTagFromNumberTask task;

    public ServerTagFromNumberTransaction(@NonNull ServerTagFromNumberTask task) {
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
        // 1*24*60*60*1000 = 86,400,000 ms, one day. The product fits in an int, so it does not
        // overflow before being added to the long time.
        serverTag.realmSet$expire_ts(nowTime + 1 * 24 * 60 * 60 * 1000);

        // source and sourceCategory are not written, so an existing row keeps its earlier values
        // for them.
        serverTag.realmSet$name("");
        if (task.type == -200) {
            serverTag.realmSet$category(4);
        } else {
            serverTag.realmSet$category(0);
        }
        serverTag.realmSet$vote_cnt(0);

        serverTag = realm.copyToRealmOrUpdate(serverTag);
        RealmHelper.linkServerTag(realm, task.e164, task.number, serverTag);
    }
}
