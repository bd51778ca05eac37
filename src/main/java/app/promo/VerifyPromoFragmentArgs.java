/*
 * Rebuilds the verify-promo screen's arguments from a Bundle: one required non-null string under
 * "action_key", the key that the description screen's action writes. fromBundle throws
 * IllegalArgumentException when the key is missing or holds null. Equality, hashing and the text
 * form depend on the key alone.
 */
package app.promo;

import android.os.Bundle;

import java.util.HashMap;

public class VerifyPromoFragmentArgs implements androidx.navigation.NavArgs {
    public final HashMap values = new HashMap();

    public static VerifyPromoFragmentArgs fromBundle(Bundle bundle) {
        VerifyPromoFragmentArgs __result = new VerifyPromoFragmentArgs();
        // The class loader is set before reading so that app-defined types in the bundle can be
        // unmarshalled.
        bundle.setClassLoader(VerifyPromoFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("action_key")) {
            String actionKey;
            actionKey = bundle.getString("action_key");
            if (actionKey == null) {
                throw new IllegalArgumentException("Argument \"action_key\" is marked as non-null but was passed a null value.");
            }
            __result.values.put("action_key", actionKey);
        } else {
            throw new IllegalArgumentException("Required argument \"action_key\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    public String getActionKey() {
        // Returns null for an instance not built by fromBundle, since only fromBundle puts the key
        // in this class.
        return (String) values.get("action_key");
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        VerifyPromoFragmentArgs that = (VerifyPromoFragmentArgs) object;
        if (values.containsKey("action_key") != that.values.containsKey("action_key")) {
            return false;
        }
        if (getActionKey() != null ? !getActionKey().equals(that.getActionKey()) : that.getActionKey() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Example: a key whose hash is h gives 31 + h, and a null key gives 31.
        result = 31 * result + (getActionKey() != null ? getActionKey().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "VerifyPromoFragmentArgs{"
                + "actionKey=" + getActionKey()
                + "}";
    }
}
