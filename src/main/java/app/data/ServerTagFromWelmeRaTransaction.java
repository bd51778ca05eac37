/*
 * Builds the ServerTag for task.e164 from the local SpamNumber table. A matching SpamNumber
 * supplies the name, and its MainCategory supplies the source category; without a match the tag
 * gets an empty name and category 4. Either way the vote count is 0 and the expiry is one day
 * ahead. RealmHelper.linkServerTag then ties the tag to the number info, call logs, block history
 * and custom numbers.
 */
package app.data;

import androidx.annotation.NonNull;

import io.realm.Realm;

public class ServerTagFromWelmeRaTransaction implements Realm.Transaction {

    @NonNull
    private final ServerTagFromWelmeRaTask task;

    public ServerTagFromWelmeRaTransaction(@NonNull ServerTagFromWelmeRaTask task) {
        this.task = task;
    }

    @Override
    public void execute(Realm realm) {
        // Both lookups use the same e164 key, so the spam entry and the server tag refer to the
        // same number.
        SpamNumber spamNumber = realm.where(SpamNumber.class)
                .equalTo("e164", task.e164)
                .findFirst();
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
        serverTag.realmSet$expire_ts(nowTime + 1 * 24 * 60 * 60 * 1000);
        // With no spam entry, source and sourceCategory are left as they were on an existing row.
        if (spamNumber == null) {
            serverTag.realmSet$name("");
            serverTag.realmSet$category(4);
            serverTag.realmSet$vote_cnt(0);
        } else {
            // A spam number whose category id has no MainCategory row gets an empty source
            // category instead of failing.
            MainCategory spamMainCategory = realm.where(MainCategory.class)
                    .equalTo("id", spamNumber.realmGet$mainCategory())
                    .findFirst();

            serverTag.realmSet$vote_cnt(0);
            serverTag.realmSet$name(spamNumber.realmGet$name());
            serverTag.realmSet$source(1);
            serverTag.realmSet$sourceCategory(spamMainCategory != null ? spamMainCategory.realmGet$name() : "");
            serverTag.realmSet$category(1);
        }

        serverTag = realm.copyToRealmOrUpdate(serverTag);
        RealmHelper.linkServerTag(realm, task.e164, task.number, serverTag);
    }
}
