package app.compat;

import android.content.Context;

/**
 * The language the device shows this app in.
 */
public class LanguageUtils {
    public static String getLanguage(Context context) {
        // Only the language code, such as "en", without the region.
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
