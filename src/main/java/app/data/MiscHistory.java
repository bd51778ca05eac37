/*
 * Realm-persisted entity holding a text description, an integer id, a long timestamp and an
 * integer type, exposed through the realmGet$/realmSet$ pairs of its proxy interface; the id has a
 * getter here but no setter.
 */
package app.data;

import io.realm.MiscHistoryRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class MiscHistory extends RealmObject implements MiscHistoryRealmProxyInterface {

    public String desc;
    public int id;
    public long ts;
    public int type;

    public MiscHistory() {
        // Managed proxies need their Realm context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Callers should read and write through these accessors rather than the public fields, because
     * a managed proxy overrides them to reach the stored row.
     */
    @Override
    public String realmGet$desc() {
        return desc;
    }

    @Override
    public void realmSet$desc(String desc) {
        this.desc = desc;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public long realmGet$ts() {
        return ts;
    }

    @Override
    public void realmSet$ts(long ts) {
        this.ts = ts;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }
}
