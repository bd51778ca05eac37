/*
 * Realm entity for one call-log entry: a number in raw and e164 form, a display name and contact
 * id, timing and timestamp fields, integer flags, and an optional linked NumberInfo. New rows get
 * their id from getAccumulatePrimaryKey, which scans the current maximum, so the Realm passed in
 * must be the one that stores these rows. getDisplayName prefers the name derived from the linked
 * NumberInfo and falls back to the stored display_name. getBackupRestriction hands the backup
 * rules a task keyed on the id field.
 */
package app.data;

import android.text.TextUtils;

import app.database.rule.ModelBase;
import app.database.rule.ModelTask;

import io.realm.NativeLogsRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class NativeLogs extends RealmObject implements NativeLogsRealmProxyInterface {

    public int id;
    public int block_type;
    public long duration;
    public long ts;
    public long create_ts;
    public long update_ts;
    public int is_new;
    public int deleted;

    public long log_id;
    public String content;

    public int native_type;

    public String e164;

    public String number;
    public String display_name;
    public long contact_id;
    public NumberInfo numberInfo;

    public NativeLogs() {
        // Managed proxies need their Realm context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Returns one more than the largest stored id, or 0 when the table is empty and max yields
     * null. With ids 0, 3 and 7 it returns 8, and gaps left by deleted rows are not reused. Two
     * rows built before either is stored get the same value, so take the key right before each
     * insert.
     */
    public static int getAccumulatePrimaryKey(Realm realm) {
        Number maxId = realm.where(NativeLogs.class).max("id");
        return (maxId == null) ? 0 : maxId.intValue() + 1;
    }

    /**
     * Builds the backup rule as an anonymous ModelTask whose getName override returns the "id"
     * field name; the spam entities use a plain ConcreteModelTask instead.
     */
    public static ModelBase getBackupRestriction() {
        ModelBase modelBase = new ModelTask(NativeLogs.class) {
            @Override
            public String getName() {
                return "id";
            }
        };
        return modelBase;
    }

    /**
     * Returns the NumberInfo display name when a NumberInfo is linked and that name is non-empty,
     * passing useCategory through so a category can stand in for a name. Otherwise it falls back
     * to display_name, which may itself be null. For example, a linked NumberInfo with a positive
     * contactId and a set contactName returns that contactName and ignores display_name.
     */
    public String getDisplayName(boolean useCategory) {

        if (realmGet$numberInfo() != null) {
            String name = realmGet$numberInfo().getDisplayName(useCategory);
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }

        return realmGet$display_name();
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public long realmGet$duration() {
        return duration;
    }

    @Override
    public void realmSet$duration(long duration) {
        this.duration = duration;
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
    public long realmGet$ts() {
        return ts;
    }

    @Override
    public void realmSet$ts(long ts) {
        this.ts = ts;
    }

    @Override
    public String realmGet$display_name() {
        return display_name;
    }

    @Override
    public void realmSet$display_name(String display_name) {
        this.display_name = display_name;
    }

    @Override
    public long realmGet$log_id() {
        return log_id;
    }

    @Override
    public void realmSet$log_id(long log_id) {
        this.log_id = log_id;
    }

    @Override
    public int realmGet$block_type() {
        return block_type;
    }

    @Override
    public void realmSet$block_type(int block_type) {
        this.block_type = block_type;
    }

    /**
     * Null when no NumberInfo is attached; getDisplayName checks for this before dereferencing.
     */
    @Override
    public NumberInfo realmGet$numberInfo() {
        return numberInfo;
    }

    @Override
    public void realmSet$numberInfo(NumberInfo numberInfo) {
        this.numberInfo = numberInfo;
    }

    @Override
    public int realmGet$native_type() {
        return native_type;
    }

    @Override
    public void realmSet$native_type(int native_type) {
        this.native_type = native_type;
    }

    @Override
    public long realmGet$contact_id() {
        return contact_id;
    }

    @Override
    public void realmSet$contact_id(long contact_id) {
        this.contact_id = contact_id;
    }

    @Override
    public String realmGet$content() {
        return content;
    }

    @Override
    public void realmSet$content(String content) {
        this.content = content;
    }

    @Override
    public long realmGet$create_ts() {
        return create_ts;
    }

    @Override
    public void realmSet$create_ts(long create_ts) {
        this.create_ts = create_ts;
    }

    @Override
    public long realmGet$update_ts() {
        return update_ts;
    }

    @Override
    public void realmSet$update_ts(long update_ts) {
        this.update_ts = update_ts;
    }

    @Override
    public int realmGet$is_new() {
        return is_new;
    }

    @Override
    public void realmSet$is_new(int is_new) {
        this.is_new = is_new;
    }

    @Override
    public int realmGet$deleted() {
        return deleted;
    }

    @Override
    public void realmSet$deleted(int deleted) {
        this.deleted = deleted;
    }
}
