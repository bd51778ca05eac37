/*
 * Builds the navigation action from the promo description screen to the verify-promo screen,
 * carrying the action key as its one argument. actionToVerifyPromoFragment only wraps the
 * constructor. The action keeps the key in a raw map, copies it into a fresh Bundle in
 * getArguments for the navigation framework, and reports a fixed resource id as its action id.
 */
package app.promo;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.pelmetro.callfilter.R;

import java.util.HashMap;

public class VerifyPromoDescFragmentDirections {

    @NonNull
    public static ActionVerifyPromoDescFragmentToVerifyPromoFragment actionToVerifyPromoFragment(
            @NonNull String actionKey) {
        return new ActionVerifyPromoDescFragmentToVerifyPromoFragment(actionKey);
    }

    public static class ActionVerifyPromoDescFragmentToVerifyPromoFragment implements androidx.navigation.NavDirections {
        public final HashMap values = new HashMap();

        @SuppressWarnings("unchecked")
        public ActionVerifyPromoDescFragmentToVerifyPromoFragment(
                @NonNull String actionKey) {
            // @NonNull is only an annotation, so this runtime check is what rejects a null key.
            if (actionKey == null) {
                throw new IllegalArgumentException("Argument \"action_key\" is marked as non-null but was passed a null value.");
            }
            this.values.put("action_key", actionKey);
        }

        @Override
        @SuppressWarnings("unchecked")
        @NonNull
        public Bundle getArguments() {
            Bundle result = new Bundle();
            if (values.containsKey("action_key")) {
                String actionKey = (String) values.get("action_key");
                // This bundle key matches the one VerifyPromoFragmentArgs.fromBundle requires, so
                // the destination can rebuild the argument.
                result.putString("action_key", actionKey);
            }
            return result;
        }

        @Override

        @SuppressWarnings("unchecked")
        public int getActionId() {
            return R.id.action_verifyPromoDescFragment_to_verifyPromoFragment;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public String getActionKey() {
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
            ActionVerifyPromoDescFragmentToVerifyPromoFragment that = (ActionVerifyPromoDescFragmentToVerifyPromoFragment) object;
            if (values.containsKey("action_key") != that.values.containsKey("action_key")) {
                return false;
            }
            if (getActionKey() != null ? !getActionKey().equals(that.getActionKey()) : that.getActionKey() != null) {
                return false;
            }
            // The action id is a fixed resource value, so for two instances of this class only the
            // key can differ.
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (getActionKey() != null ? getActionKey().hashCode() : 0);
            // The hash combines the key's hash h and the action id as 31 * (31 + h) + id, with h =
            // 0 for a null key.
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            // The action id is printed ahead of the brace so the log shows which action the key
            // belongs to.
            return "ActionVerifyPromoDescFragmentToVerifyPromoFragment(actionId=" + getActionId() + "){"
                    + "actionKey=" + getActionKey()
                    + "}";
        }
    }
}
