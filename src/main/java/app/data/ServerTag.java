/*
 * Realm entity for a server-supplied label on one phone number: a name, integer category and
 * source codes, a source category string, a vote count, and creation, update and expiry
 * timestamps. NumberInfo reads category and source to choose icons and flag community tags, and
 * uses sourceCategory as a display fallback. clone yields the unmanaged copies that
 * NumberInfo.clone attaches.
 */
package app.data;

import io.realm.RealmObject;
import io.realm.ServerTagRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class ServerTag extends RealmObject implements ServerTagRealmProxyInterface {
    /**
     * NumberInfo.getMetaphorId compares this against 0, 1 and 4; any other value falls through to
     * the default icon.
     */
    public int category;
    public String e164;
    public String number;
    public String name;
    /**
     * NumberInfo treats source 3 together with category 1 as community tagged.
     */
    public int source;
    public String sourceCategory;
    public long expire_ts;
    public long create_ts;
    public long update_ts;
    public int vote_cnt;

    public ServerTag() {
        // Managed proxies need their Realm context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Null in, null out. Otherwise it returns a new unmanaged ServerTag with all ten fields copied
     * one by one; strings share references, which is harmless since they are immutable. A field
     * added to the class must also be copied here, or copies will carry its default.
     */
    public static ServerTag clone(ServerTag tag) {
        if (tag == null) {
            return null;
        }

        ServerTag clone = new ServerTag();
        clone.realmSet$e164(tag.realmGet$e164());
        clone.realmSet$vote_cnt(tag.realmGet$vote_cnt());
        clone.realmSet$category(tag.realmGet$category());
        clone.realmSet$source(tag.realmGet$source());
        clone.realmSet$sourceCategory(tag.realmGet$sourceCategory());
        clone.realmSet$number(tag.realmGet$number());
        clone.realmSet$name(tag.realmGet$name());
        clone.realmSet$create_ts(tag.realmGet$create_ts());
        clone.realmSet$update_ts(tag.realmGet$update_ts());
        clone.realmSet$expire_ts(tag.realmGet$expire_ts());

        return clone;
    }

    @Override
    public String realmGet$e164() {
        return e164;
    }

    public void realmSet$e164(final String e164) {
        this.e164 = e164;
    }

    @Override
    public int realmGet$category() {
        return category;
    }

    @Override
    public void realmSet$category(int category) {
        this.category = category;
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
    public String realmGet$name() {
        return name;
    }

    @Override
    public int realmGet$source() {
        return source;
    }

    @Override
    public void realmSet$source(int source) {
        this.source = source;
    }

    @Override
    public String realmGet$sourceCategory() {
        return sourceCategory;
    }

    @Override
    public void realmSet$sourceCategory(String sourceCategory) {
        this.sourceCategory = sourceCategory;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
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
    public int realmGet$vote_cnt() {
        return vote_cnt;
    }

    @Override
    public void realmSet$vote_cnt(int vote_cnt) {
        this.vote_cnt = vote_cnt;
    }

    @Override
    public long realmGet$expire_ts() {
        return expire_ts;
    }

    @Override
    public void realmSet$expire_ts(long expire_ts) {
        this.expire_ts = expire_ts;
    }
}
