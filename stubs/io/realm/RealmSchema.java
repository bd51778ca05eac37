/*
 * Stand-in for Realm (io.realm), written for this project because Realm's JNI cannot run on a
 * desktop JVM; objects are stored in memory. Records class schemas by name; see DynamicRealm.
 */
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {

    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    RealmSchema() {
    }

    public RealmObjectSchema create(String className) {
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema s = new RealmObjectSchema(className);
        classes.put(className, s);
        return s;
    }

    /** The schema of the class, or null if there is no such class. */
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }
}
