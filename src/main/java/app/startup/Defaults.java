/*
 * Holds one fixed, non-null Boolean default, disabled, set to false.
 */
package app.startup;

import androidx.annotation.NonNull;

/**
 * Fixed default values.
 */
public final class Defaults {

    @NonNull
    public static final Boolean disabled = false;
}
