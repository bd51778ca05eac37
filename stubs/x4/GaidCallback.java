/*
 * Stand-in for the callback of the A/B-test and tracking SDK (obfuscated package x4), which no
 * registry serves: told when the SDK is ready.
 */
package x4;

public interface GaidCallback {
    void onReady();
}
