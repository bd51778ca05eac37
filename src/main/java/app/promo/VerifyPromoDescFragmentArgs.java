/*
 * Turns a navigation Bundle into typed arguments: a required non-null string under "action_key"
 * and a required int under "type", both kept in a raw map. fromBundle fills the map and throws
 * IllegalArgumentException when either key is missing or the string is null. The getters cast
 * values back out of the map, and equals, hashCode and toString are built on those getters.
 */
package app.promo;

import android.os.Bundle;

import java.util.HashMap;

public class VerifyPromoDescFragmentArgs implements androidx.navigation.NavArgs {
    public final HashMap values = new HashMap();

    public static VerifyPromoDescFragmentArgs fromBundle(Bundle bundle) {
        VerifyPromoDescFragmentArgs __result = new VerifyPromoDescFragmentArgs();
        // The class loader is set before any read so that values of app-defined types in the
        // bundle can be unmarshalled.
        bundle.setClassLoader(VerifyPromoDescFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("action_key")) {
            String actionKey;
            actionKey = bundle.getString("action_key");
            // A key that is present but holds null is rejected just like a missing key.
            if (actionKey == null) {
                throw new IllegalArgumentException("Argument \"action_key\" is marked as non-null but was passed a null value.");
            }
            __result.values.put("action_key", actionKey);
        } else {
            throw new IllegalArgumentException("Required argument \"action_key\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("type")) {
            int type;
            type = bundle.getInt("type");
            __result.values.put("type", type);
        } else {
            throw new IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    public String getActionKey() {
        return (String) values.get("action_key");
    }

    @SuppressWarnings("unchecked")
    public int getType() {
        // Unboxing throws NullPointerException if "type" was never put, which happens for an
        // instance not built by fromBundle.
        return (int) values.get("type");
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        VerifyPromoDescFragmentArgs that = (VerifyPromoDescFragmentArgs) object;
        if (values.containsKey("action_key") != that.values.containsKey("action_key")) {
            return false;
        }
        if (getActionKey() != null ? !getActionKey().equals(that.getActionKey()) : that.getActionKey() != null) {
            return false;
        }
        if (values.containsKey("type") != that.values.containsKey("type")) {
            return false;
        }
        if (getType() != that.getType()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (getActionKey() != null ? getActionKey().hashCode() : 0);
        // Example: a null key and type 5 give 31 * 31 + 5 = 966.
        result = 31 * result + getType();
        return result;
    }

    @Override
    public String toString() {
        return "VerifyPromoDescFragmentArgs{"
                + "actionKey=" + getActionKey()
                + ", type=" + getType()
                + "}";
    }
}
