/*
 * Realm entity for one spam level, keyed by an integer id (getter only). It holds a name, a
 * description, and jsonNames and jsonDescs strings that these accessors store and return unparsed.
 */
package app.data;

import app.database.rule.ConcreteModelTask;
import app.database.rule.ModelBase;

import io.realm.RealmObject;
import io.realm.SpamLevelRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class SpamLevel extends RealmObject implements SpamLevelRealmProxyInterface {

    public int id;

    /**
     * Kept as raw strings; any parsing happens in callers, not in this class.
     */
    public String jsonNames;
    public String jsonDescs;
    public String name;
    public String desc;

    public SpamLevel() {
        // Managed proxies need their Realm context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Backup rule for this table: a ConcreteModelTask over SpamLevel with no overrides, the same
     * form used by SpamNumber and RealTimeSpamNumber.
     */
    public static ModelBase getBackupRestriction() {
        ModelBase modelBase = new ConcreteModelTask(SpamLevel.class);
        return modelBase;
    }


    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$jsonNames() {
        return jsonNames;
    }

    @Override
    public void realmSet$jsonNames(String jsonNames) {
        this.jsonNames = jsonNames;
    }

    @Override
    public String realmGet$jsonDescs() {
        return jsonDescs;
    }

    @Override
    public void realmSet$jsonDescs(String jsonDescs) {
        this.jsonDescs = jsonDescs;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public String realmGet$desc() {
        return desc;
    }

    @Override
    public void realmSet$desc(String desc) {
        this.desc = desc;
    }
}
