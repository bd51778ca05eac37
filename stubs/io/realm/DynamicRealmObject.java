/*
 * Stand-in for Realm (io.realm), written for this project because Realm's JNI cannot run on a
 * desktop JVM; objects are stored in memory. A row seen by RealmObjectSchema.transform; the
 * stand-in's dynamic Realm holds no rows, so none is ever made. See DynamicRealm.
 */
package io.realm;

import java.util.Map;

public class DynamicRealmObject {

    private final Map<String, Object> values;
    private boolean deleted;

    DynamicRealmObject(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String fieldName) {
        if (deleted) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        if (!values.containsKey(fieldName)) {
            throw new IllegalArgumentException("Illegal Argument: Field not found: " + fieldName);
        }
        return (String) values.get(fieldName);
    }

    public void deleteFromRealm() {
        deleted = true;
    }
}
