package com.mopub.nativeads;

import java.util.Map;

/**
 * Base of the ad SDK's MoPub custom events (adapters to other ad networks, which MoPub creates by class name).
 */
public abstract class BaseCustomEventNative extends CustomEventNative {

    /**
     * Whether the server extras of the ad unit ask for the network's test ads ("isTest": "true").
     */
    protected boolean isValidUsingTestAdSource(Map<String, String> serverExtras) {
        // Missing extras, a missing key, or any value but "true" (case ignored) means no test ads.
        return serverExtras != null && Boolean.parseBoolean(serverExtras.get("isTest"));
    }
}
