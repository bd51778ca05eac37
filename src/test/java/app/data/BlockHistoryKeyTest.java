package app.data;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Block-history rows take the next primary key: one past the largest id, 0 in an empty table. */
@RunWith(RobolectricTestRunner.class)
public class BlockHistoryKeyTest {

    @Test
    public void nextKeyFollowsTheLargestId() {
        Realm.init(RuntimeEnvironment.getApplication());
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name("history.realm").build());
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                assertEquals(0, BlockHistory.getAccumulatePrimaryKey(r));
                r.createObject(BlockHistory.class, BlockHistory.getAccumulatePrimaryKey(r));
                r.createObject(BlockHistory.class, 5);
                assertEquals(6, BlockHistory.getAccumulatePrimaryKey(r));
                r.where(BlockHistory.class).equalTo("id", 5).findFirst().deleteFromRealm();
                assertEquals(1, BlockHistory.getAccumulatePrimaryKey(r));
            }
        });
        realm.close();
    }
}
