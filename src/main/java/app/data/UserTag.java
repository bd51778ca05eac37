/*
 * Realm entity for a label a user attached to a phone number: tag text, description, category
 * name, a tagDetail JSON string, report status and type codes, a user tag type and timestamps.
 * Static helpers build the tagDetail JSON from two category codes, map custom number types to user
 * tag types, serialise a tag to a JSONObject and make unmanaged copies. NumberInfo reads tag and
 * categoryName to choose labels and icons.
 */
package app.data;

import io.realm.RealmObject;
import io.realm.UserTagRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class UserTag extends RealmObject implements UserTagRealmProxyInterface {
    /**
     * Key names written by getTagDetail, which reads these fields at call time; code parsing
     * tagDetail should use the same constants.
     */
    public static String JSON_KEY_MAIN_CATEGORY = "mainCat";
    public static String JSON_KEY_COMPANY_CATEGORY = "comCat";

    public String e164;
    public String number;
    public String tagDetail; // Json {"mainCat": mainCategory, "comCat":companyCategory}
    public String tag;
    public String desc;
    public String categoryName;
    public int userTagType;
    public long create_ts;
    public long update_ts;

    public int numberType;
    public int reportStatus;
    public int reportType;

    public UserTag() {
        // Managed proxies need their Realm context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Null in, null out. Otherwise it returns a new unmanaged UserTag with the fields below copied
     * one by one, used by NumberInfo.clone for its deep copy.
     */
    public static UserTag clone(UserTag tag) {
        if (tag == null) {
            return null;
        }
        UserTag clone = new UserTag();

        clone.realmSet$e164(tag.realmGet$e164());
        clone.realmSet$number(tag.realmGet$number());
        clone.realmSet$tag(tag.realmGet$tag());
        clone.realmSet$desc(tag.realmGet$desc());
        clone.realmSet$categoryName(tag.realmGet$categoryName());
        clone.realmSet$tagDetail(tag.realmGet$tagDetail());
        clone.realmSet$userTagType(tag.realmGet$userTagType());
        clone.realmSet$reportStatus(tag.realmGet$reportStatus());
        clone.realmSet$reportType(tag.realmGet$reportType());
        clone.realmSet$create_ts(tag.realmGet$create_ts());
        clone.realmSet$update_ts(tag.realmGet$update_ts());

        return clone;
    }

    /**
     * Returns null for null input, otherwise a JSONObject keyed by the field names. With
     * org.json's put, a null string value removes the key rather than storing null, so unset
     * strings are absent. A JSONException is printed and the partly filled object is still
     * returned.
     */
    public static JSONObject getJson(UserTag userTag) {
        if (userTag == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("e164", userTag.realmGet$e164());
            json.put("number", userTag.realmGet$number());
            json.put("tag", userTag.realmGet$tag());
            json.put("desc", userTag.realmGet$desc());
            json.put("categoryName", userTag.realmGet$categoryName());
            json.put("tagDetail", userTag.realmGet$tagDetail());
            json.put("userTagType", userTag.realmGet$userTagType());
            json.put("reportStatus", userTag.realmGet$reportStatus());
            json.put("reportType", userTag.realmGet$reportType());
            json.put("create_ts", userTag.realmGet$create_ts());
            json.put("update_ts", userTag.realmGet$update_ts());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Maps a custom number type to a user tag type: -1 gives 2, -2 gives 3 and -3 gives 4. Any
     * other input, such as 0, keeps the -1 default, so callers must treat -1 as no mapping.
     */
    public static int mapCustomNumberTypeToUserTagType(int customType) {
        int userType = -1;
        switch (customType) {
            case -2:
                userType = 3;
                break;
            case -3:
                userType = 4;
                break;
            case -1:
                userType = 2;
                break;
        }
        return userType;
    }

    /**
     * Builds the tagDetail string as a JSON object with the two codes under mainCat and comCat;
     * getTagDetail(2, 5) yields an object with mainCat 2 and comCat 5. If a put throws, the error
     * is printed and an empty string is returned instead of JSON.
     */
    public static String getTagDetail(int mainCategory, int companyCategory) {
        JSONObject json = new JSONObject();
        try {
            json.put(JSON_KEY_MAIN_CATEGORY, mainCategory);
            json.put(JSON_KEY_COMPANY_CATEGORY, companyCategory);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return (json == null) ? "" : json.toString();
    }

    @Override
    public String realmGet$e164() {
        return e164;
    }

    public void realmSet$e164(String e164) {
        this.e164 = e164;
    }

    /**
     * NumberInfo's getDisplayName and getMetaphorId treat an empty tag as absent and fall back to
     * other sources.
     */
    @Override
    public String realmGet$tag() {
        return tag;
    }

    @Override
    public void realmSet$tag(String tag) {
        this.tag = tag;
    }

    @Override
    public String realmGet$desc() {
        return desc;
    }

    @Override
    public void realmSet$desc(String desc) {
        this.desc = desc;
    }

    @Override
    public String realmGet$categoryName() {
        return categoryName;
    }

    @Override
    public void realmSet$categoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    @Override
    public String realmGet$tagDetail() {
        return tagDetail;
    }

    @Override
    public void realmSet$tagDetail(String tagDetail) {
        this.tagDetail = tagDetail;
    }

    @Override
    public int realmGet$userTagType() {
        return userTagType;
    }

    @Override
    public void realmSet$userTagType(int userTagType) {
        this.userTagType = userTagType;
    }

    @Override
    public int realmGet$numberType() {
        return numberType;
    }

    @Override
    public void realmSet$numberType(int numberType) {
        this.numberType = numberType;
    }

    @Override
    public int realmGet$reportStatus() {
        return reportStatus;
    }

    @Override
    public void realmSet$reportStatus(int reportStatus) {
        this.reportStatus = reportStatus;
    }

    @Override
    public int realmGet$reportType() {
        return reportType;
    }

    @Override
    public void realmSet$reportType(int reportType) {
        this.reportType = reportType;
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
    public String realmGet$number() {
        return number;
    }

    @Override
    public void realmSet$number(String number) {
        this.number = number;
    }
}
