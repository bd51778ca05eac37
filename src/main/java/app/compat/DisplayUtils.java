package app.compat;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Converts density-independent sizes to pixels of the given context's display.
 */
public class DisplayUtils {
    public static int dpToPx(Context context, float dp) {
        // Rounded to the nearest pixel: 1.5dp at density 3 is 4.5, which gives 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Scaled pixels to pixels, following the user's font size setting.
     */
    public static float spToPx(Context context, float sp) {
        // Unlike dpToPx, not rounded, and it scales with the font size setting.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static float getScreenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, 1080 px at density 3 gives 360 dp.
        return metrics.widthPixels / metrics.density;
    }

    public static float getScreenHeightDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels / metrics.density;
    }

    /**
     * True for screens at least twice as long as they are wide (18:9 and longer), whatever the
     * orientation.
     */
    public static boolean isTallScreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        // For example, 1080x2160 gives 2160 >= 2160, so it is tall. shortSide > 0 makes an empty
        // display count as not tall.
        return shortSide > 0 && longSide >= 2 * shortSide;
    }
}
