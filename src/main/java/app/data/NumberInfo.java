/*
 * Realm entity describing what is known about one phone number: a device contact (id and name), an
 * optional user-made UserTag and an optional server-supplied ServerTag. Its helpers rank these
 * sources in a fixed order to choose a label, a category string and an icon resource. A contact
 * counts first, but only with a positive id and a non-empty name, then the user tag, then the
 * server tag. clone builds an unmanaged deep copy.
 */
package app.data;

import android.text.TextUtils;

import com.pelmetro.callfilter.R;

import io.realm.NumberInfoRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class NumberInfo extends RealmObject implements NumberInfoRealmProxyInterface {
    public String e164;
    public String number;
    public String contactName;
    public long contactId;
    public UserTag userTag;
    public ServerTag serverTag;

    public NumberInfo() {
        // Managed proxies need their Realm context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Returns null for null input. Otherwise it returns a new unmanaged NumberInfo with all six
     * fields copied and both tags replaced by their own clones, so editing the copy or its tags
     * leaves the source untouched.
     */
    public static NumberInfo clone(NumberInfo info) {
        if (info == null) {
            return null;
        }

        NumberInfo clone = new NumberInfo();
        clone.realmSet$e164(info.realmGet$e164());
        clone.realmSet$number(info.realmGet$number());
        clone.realmSet$contactId(info.realmGet$contactId());
        clone.realmSet$contactName(info.realmGet$contactName());
        clone.realmSet$serverTag(ServerTag.clone(info.realmGet$serverTag()));
        clone.realmSet$userTag(UserTag.clone(info.realmGet$userTag()));

        return clone;
    }

    /**
     * Returns the user tag's categoryName when one is set, else the server tag's sourceCategory
     * (which may be null or empty), else null. A user tag with an empty categoryName does not
     * block the server fallback.
     */
    public String getDisplayCategory() {
        if (realmGet$userTag() != null && !TextUtils.isEmpty(realmGet$userTag().realmGet$categoryName())) {
            return realmGet$userTag().realmGet$categoryName();
        } else if (realmGet$serverTag() != null) {
            return realmGet$serverTag().realmGet$sourceCategory();
        }
        return null;
    }

    /**
     * Chooses a label in priority order: contact name, user tag text, server tag name, then
     * category strings when useCategory is true. The server name outranks the user category only
     * while a user tag exists. Example: with no contact, no user tag, an empty server name and
     * sourceCategory "Telemarketer", useCategory true gives "Telemarketer" and false gives the
     * empty server name. It returns null when neither tag exists and no contact matches.
     */
    public String getDisplayName(boolean useCategory) {
        if (realmGet$contactId() > 0 && !TextUtils.isEmpty(realmGet$contactName())) {
            return realmGet$contactName();
        }
        if (realmGet$userTag() != null) {
            if (!TextUtils.isEmpty(realmGet$userTag().realmGet$tag())) {
                return realmGet$userTag().realmGet$tag();
            }
            if (realmGet$serverTag() != null && !TextUtils.isEmpty(realmGet$serverTag().realmGet$name())) {
                return realmGet$serverTag().realmGet$name();
            }
            if (useCategory && !TextUtils.isEmpty(realmGet$userTag().realmGet$categoryName())) {
                return realmGet$userTag().realmGet$categoryName();
            }
        }
        if (useCategory && realmGet$serverTag() != null && TextUtils.isEmpty(realmGet$serverTag().realmGet$name())) {
            return realmGet$serverTag().realmGet$sourceCategory();
        }
        return realmGet$serverTag() == null ? null : realmGet$serverTag().realmGet$name();
    }

    /**
     * Picks the icon drawable with the same precedence as getDisplayName: contact, then a user tag
     * carrying tag text or a category name, then the server tag category. Categories 0, 4 and 1
     * each map to their own icon, and category 1 splits on source 3. Any other category, or no
     * server tag, gives ic_biz; category 2, for example, returns ic_biz.
     */
    public int getMetaphorId() {
        if (realmGet$contactId() > 0 && !TextUtils.isEmpty(realmGet$contactName())) {
            return R.drawable.ic_contact; // contact
        }
        if (realmGet$userTag() != null && (!TextUtils.isEmpty(realmGet$userTag().realmGet$tag()) || !TextUtils.isEmpty(realmGet$userTag().realmGet$categoryName()))) {
            return R.drawable.icon_tag; // Custom Tagged
        }
        if (realmGet$serverTag() != null) {
            if (realmGet$serverTag().realmGet$category() == 0) {
                return R.drawable.icon_unknown;
            }
            if (realmGet$serverTag().realmGet$category() == 4) {
                return R.drawable.ic_no_internet;
            }
            if (realmGet$serverTag().realmGet$category() == 1) {
                if (realmGet$serverTag().realmGet$source() == 3) {
                    return R.drawable.ic_community;
                } else {
                    return R.drawable.ic_spam;
                }
            }
        }
        return R.drawable.ic_biz;
    }

    /**
     * True exactly when getMetaphorId would return ic_community: no matching contact, no user tag
     * with text or category, and a server tag with source 3 and category 1. Keep the two checks
     * aligned if either changes.
     */
    public boolean isCommunityTagged() {
        if (realmGet$contactId() > 0 && !TextUtils.isEmpty(realmGet$contactName())) {
            return false;
        }
        if (realmGet$userTag() != null && (!TextUtils.isEmpty(realmGet$userTag().realmGet$tag()) || !TextUtils.isEmpty(realmGet$userTag().realmGet$categoryName()))) {
            return false;
        }
        return realmGet$serverTag() != null && realmGet$serverTag().realmGet$source() == 3 && realmGet$serverTag().realmGet$category() == 1;
    }

    @Override
    public String realmGet$e164() {
        return e164;
    }

    public void realmSet$e164(String e164) {
        this.e164 = e164;
    }

    @Override
    public long realmGet$contactId() {
        return contactId;
    }

    @Override
    public void realmSet$contactId(long contactId) {
        this.contactId = contactId;
    }

    @Override
    public String realmGet$contactName() {
        return contactName;
    }

    @Override
    public void realmSet$contactName(String contactName) {
        this.contactName = contactName;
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
    public UserTag realmGet$userTag() {
        return userTag;
    }

    @Override
    public void realmSet$userTag(UserTag userTag) {
        this.userTag = userTag;
    }

    @Override
    public ServerTag realmGet$serverTag() {
        return serverTag;
    }

    @Override
    public void realmSet$serverTag(ServerTag serverTag) {
        this.serverTag = serverTag;
    }
}
