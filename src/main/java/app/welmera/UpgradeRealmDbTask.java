/*
 * Upgrades stored custom-list entries in Realm. run() opens a Realm and passes it to
 * upgradeCustomList(), which stamps every CustomNumber with the current time. For entries that
 * have a name but no number info, it also creates a UserTag from that name and links it to the
 * number. upgradeCustomList() closes the Realm itself, and a null Realm is only logged.
 */
package app.welmera;

import android.text.TextUtils;

import app.compat.CrashlyticsLog;
import app.data.CustomNumber;
import app.data.RealmHelper;
import app.data.UserTag;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * realm db 업그레이드 작업 (커스텀 리스트 갱신)
 */
public class UpgradeRealmDbTask extends UpdateTask {
    public UpgradeRealmDbTask() {
        super(UpdateScheduler.TaskType.UPGRADE_REALM_DB);
    }

    @Override
    public int run() {
        // run() returns 0 even when the Realm could not be opened, because upgradeCustomList()
        // only logs a null Realm.
        upgradeRealm(RealmHelper.openRealm());
        return 0;
    }


    public final boolean upgradeRealm(Realm realm) {
        upgradeCustomList(realm);
        return true;
    }

    public final void upgradeCustomList(Realm realm) {
        if (realm == null) {
            CrashlyticsLog.logDebug("UpgradeRealmDbTask", "[upgradeCustomList] null realm object");
            return;
        }

        final RealmResults<CustomNumber> customNumbers = realm.where(CustomNumber.class).findAll();
        final int count = customNumbers.size();
        if (count > 0) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // All updated objects share one timestamp, taken at the start of the
                    // transaction.
                    long now = System.currentTimeMillis();

                    for (int i = 0; i < count; ++i) {
                        CustomNumber number = customNumbers.get(i);

                        number.realmSet$create_ts(now);
                        number.realmSet$update_ts(now);

                        if (number.realmGet$numberInfo() == null && !TextUtils.isEmpty(number.realmGet$name())) {
                            // 커스텀 리스트의 name 필드에 라벨이 기록된 경우, 사용자 태그 정보를 생성한다

                            UserTag userTag = new UserTag();
                            userTag.realmSet$e164(number.realmGet$e164());
                            userTag.realmSet$number(number.realmGet$number());
                            userTag.realmSet$tag(number.realmGet$name());
                            userTag.realmSet$desc("");
                            userTag.realmSet$categoryName(null);
                            userTag.realmSet$tagDetail(null);
                            // The tag's number type is derived from the custom entry's
                            // mainCategory; userTagType and reportType are set to -1 and
                            // reportStatus to 0.
                            userTag.realmSet$numberType(UserTag.mapCustomNumberTypeToUserTagType(number.realmGet$mainCategory()));
                            userTag.realmSet$userTagType(-1);
                            userTag.realmSet$reportStatus(0);
                            userTag.realmSet$reportType(-1);
                            userTag.realmSet$create_ts(now);
                            userTag.realmSet$update_ts(now);

                            // copyToRealmOrUpdate returns the managed copy, and that copy is what
                            // gets linked to the number.
                            userTag = realm.copyToRealmOrUpdate(userTag);

                            RealmHelper.linkUserTag(realm, number.realmGet$e164(), number.realmGet$number(), userTag);
                        }
                    }

                }
            });

        }

        realm.close();
    }

    /**
     * Always reports that the task has work to do.
     */
    @Override
    public boolean update() {
        return true;
    }

}
