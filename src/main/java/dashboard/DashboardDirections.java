package dashboard;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.pelmetro.callfilter.R;

/**
 * The navigation actions from the dashboard (res/xml/mobile_navigation.xml).
 */
public class DashboardDirections {
    /**
     * To the promotion's description, with the promotion as JSON and its type (0 event, 1 other).
     */
    @NonNull
    public static NavDirections actionToPromo(@NonNull String actionKey, int type) {
        final Bundle arguments = new Bundle();
        // These keys must match the argument names of action_to_promo in the navigation graph.
        arguments.putString("action_key", actionKey);
        arguments.putInt("type", type);
        // getArguments returns the same Bundle every time, so changes to it show in later calls.
        return new NavDirections() {
            @Override
            public int getActionId() {
                return R.id.action_to_promo;
            }

            @NonNull
            @Override
            public Bundle getArguments() {
                return arguments;
            }
        };
    }
}
