package app.onboard;

import android.content.Context;

import app.compat.AppUtils;

/**
 * The first-run onboarding: the intro, then the permission and default-app walkthrough. Once the
 * intro has been passed, later starts go straight to the main screen.
 */
public class OnBoardWorkFlow {
    /**
     * @return true when the onboarding is done and the main screen may open
     */
    public static boolean checkWorkFlow(Context context) {
        // Only the intro flag is checked here. The permission walkthrough does not gate the main
        // screen.
        return AppUtils.hasPassedIntro(context);
    }
}
