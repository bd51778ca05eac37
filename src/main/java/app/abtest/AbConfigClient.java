package app.abtest;

import java.util.LinkedHashSet;
import java.util.Set;

import app.api.ReportCallback;
import x4.GaidProvider;

/**
 * The app's side of the A/B-test SDK (x4.GaidProvider): the experiments it asks for and the groups
 * the SDK holds for them.
 */
public class AbConfigClient {
    /**
     * Insertion order is kept, so groups are asked for in the order keys were added; a repeated
     * key is stored once.
     */
    private static final Set<String> keys = new LinkedHashSet<String>();

    public static void addKey(String key) {
        keys.add(key);
    }

    public static int getGroup(String key) {
        return GaidProvider.getGroup(key);
    }

    /**
     * region is not passed on; only key and range reach the SDK.
     */
    public static int assignGroup(String region, String key, int[] range) {
        return GaidProvider.assignGroup(key, range);
    }

    /**
     * Answers 200 with the groups of the added experiments.
     */
    public static void fetchGroups(ReportCallback callback) {
        // Any exception, from the SDK or from the callback, is swallowed, so the callback may
        // never be called.
        try {
            callback.onResponse(200, GaidProvider.getGroups(keys));
        } catch (Exception ignored) {
        }
    }
}
