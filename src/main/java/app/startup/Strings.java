package app.startup;

import androidx.annotation.NonNull;

/**
 * Looks up strings through {@link GaidProvider}.
 */
public final class Strings {

    @NonNull
    public static String resolve(@NonNull String key, @NonNull String defaultValue) {
        // Falls back to defaultValue by passing it straight through with the key.
        return GaidProvider.resolve(key, defaultValue);
    }
}
