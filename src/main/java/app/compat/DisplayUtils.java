package app.compat;

import android.content.Context;

/**
 * Converts density-independent sizes to pixels of the given context's display.
 */
public class DisplayUtils {
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
