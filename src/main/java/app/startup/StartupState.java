package app.startup;

import android.content.Context;

import androidx.annotation.Nullable;

import services.ContextService;
import services.ReportCrypto;
import services.StartupService;
import util.NullChecks;
import util.RectJson;

/**
 * The application global state & methods.
 * This class ensures self initialization is called only once.
 */
public class StartupState {

    /**
     * Whether the application has already been initialized.
     */
    public boolean initialized;

    /**
     * Checks the context and, on the first call only, initializes the application components with it.
     *
     * @param context the application context.
     */
    public void initialize(@Nullable Context context) {
        // A null context throws here, before the flag is touched, so a failed call leaves the app
        // uninitialized and retryable.
        checkContext(context);

        if (!isInitialized()) {
            // The flag is set before the components run, so a second call is a no-op even if one
            // of them throws partway through.
            setInitialized(true);

            // Components are initialized in this fixed order; changing it may change what each one
            // finds ready when it starts.
            ReportCrypto.getInstance().init(context);
            StartupService.getInstance().init(context);
            RectJson.init(context);
            ContextService.getInstance().init(context);
        }


    }

    /**
     * Designate that the application has been initialized.
     *
     * @param initialized {@code true} if the app is initialized.
     */
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * Throws through NullChecks with a fixed message when context is null.
     */
    public final void checkContext(@Nullable Context context) {
        NullChecks.checkNotNull(context, "Application Context cannot be null");
    }

    public boolean isInitialized() {
        return this.initialized;
    }
}
