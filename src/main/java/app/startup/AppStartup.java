package app.startup;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Provides functionalities for the initialization of the Application
 */
public final class AppStartup {
    /**
     * The single shared state for the whole app; every call here reads and writes this one
     * instance.
     */
    public static StartupState startup = new StartupState();

    /**
     * Initializes the application.
     * Call to initialize the application with an appropriate application context.
     *
     * @param applicationContext Any instance of {@link android.content.Context}
     */
    public static void initialize(@NonNull Context applicationContext) {
        // Narrows whatever context is passed to its application context, so no shorter-lived
        // context is handed to the components initialized below.
        startup.initialize(applicationContext.getApplicationContext());
    }

    /**
     * Checks that this application has been initialized.
     *
     * @return {@code true} if initialized
     */
    public static boolean isInitialized() {
        // Stays false until the first initialize call completes its check and sets the flag.
        return startup.isInitialized();
    }

}
