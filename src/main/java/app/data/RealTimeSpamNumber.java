/*
 * Realm entity for a real-time spam number, storing an integer id (getter only), the number in raw
 * and e164 form, and a name.
 */
package app.data;

import app.database.rule.ConcreteModelTask;
import app.database.rule.ModelBase;

import io.realm.RealTimeSpamNumberRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class RealTimeSpamNumber extends RealmObject implements RealTimeSpamNumberRealmProxyInterface {
    public int id;

    /**
     * number and e164 are stored as given; nothing here derives one from the other.
     */
    public String number;

    public String e164;

    public String name;

    public RealTimeSpamNumber() {
        // Managed proxies need their Realm context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Backup rule for this table: a plain ConcreteModelTask over RealTimeSpamNumber, unlike
     * NativeLogs, whose ModelTask overrides getName to return id.
     */
    public static ModelBase getBackupRestriction() {
        ModelBase modelBase = new ConcreteModelTask(RealTimeSpamNumber.class);
        return modelBase;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$e164() {
        return e164;
    }

    @Override
    public void realmSet$e164(String e164) {
        this.e164 = e164;
    }

    @Override
    public String realmGet$number() {
        return number;
    }

    @Override
    public void realmSet$number(String number) {
        this.number = number;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }
}
