package standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Makes the run's stand-in key store (Https.keyStore) the trust store before the first test:
 * the TLS stack keeps the trust store it finds at its first use in a run, whichever test that is.
 */
public class TrustStoreListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        // Only the side effect matters: the key store must exist before any test opens a TLS
        // connection.
        Https.keyStore();
    }
}
