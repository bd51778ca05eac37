/*
 * Realm entity for one spam number record: raw and e164 number, name, integer level, and date and
 * key strings. Main and company categories are held both as integer codes and as linked
 * MainCategory and CompanyCategory objects. Accessors only store values, and getBackupRestriction
 * supplies the table's backup rule.
 */
package app.data;

import app.database.rule.ConcreteModelTask;
import app.database.rule.ModelBase;

import io.realm.RealmObject;
import io.realm.SpamNumberRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class SpamNumber extends RealmObject implements SpamNumberRealmProxyInterface {
    public int id;
    /**
     * date is kept as a string, so nothing here parses or orders it as a time value.
     */
    public String date;
    public String key;

    public String number;

    public String e164;

    public String name;

    public int level;

    /**
     * These integer codes and the linked objects below are independent fields. Setting one never
     * updates the other, so callers that change a category must set both to keep them consistent.
     */
    public int mainCategory;
    public int  companyCategory;

    /**
     * Links to other Realm objects; they are null when unset, so readers must check before
     * dereferencing.
     */
    public MainCategory mainCategoryObj;
    public CompanyCategory companyCategoryObj;

    public SpamNumber() {
        // Managed proxies need their Realm context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Backup rule as a plain ConcreteModelTask over SpamNumber, with no name override.
     */
    public static ModelBase getBackupRestriction() {
        ModelBase modelBase = new ConcreteModelTask(SpamNumber.class);
        return modelBase;
    }

    @Override
    public int realmGet$companyCategory() {
        return companyCategory;
    }

    @Override
    public void realmSet$companyCategory(int companyCategory) {
        this.companyCategory = companyCategory;
    }

    @Override
    public int realmGet$level() {
        return level;
    }

    @Override
    public void realmSet$level(int level) {
        this.level = level;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$date() {
        return date;
    }

    @Override
    public void realmSet$date(String date) {
        this.date = date;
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
    public String realmGet$key() {
        return key;
    }

    @Override
    public void realmSet$key(String key) {
        this.key = key;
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
    public String realmGet$e164() {
        return e164;
    }

    @Override
    public void realmSet$e164(String e164) {
        this.e164 = e164;
    }

    @Override
    public int realmGet$mainCategory() {
        return mainCategory;
    }

    @Override
    public void realmSet$mainCategory(int mainCategory) {
        this.mainCategory = mainCategory;
    }

    @Override
    public MainCategory realmGet$mainCategoryObj() {
        return mainCategoryObj;
    }

    @Override
    public void realmSet$mainCategoryObj(MainCategory mainCategoryObj) {
        this.mainCategoryObj = mainCategoryObj;
    }

    @Override
    public CompanyCategory realmGet$companyCategoryObj() {
        return companyCategoryObj;
    }

    @Override
    public void realmSet$companyCategoryObj(CompanyCategory companyCategoryObj) {
        this.companyCategoryObj = companyCategoryObj;
    }
}
