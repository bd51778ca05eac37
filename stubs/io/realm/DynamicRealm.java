/*
 * Stand-in for Realm (io.realm), written for this project because Realm's JNI cannot run on a
 * desktop JVM; objects are stored in memory. Only handed to RealmMigration.migrate, which the
 * stand-in never calls (the in-memory store has no older schema); it records schema changes and
 * holds no rows.
 */
package io.realm;

public class DynamicRealm {

    private final RealmSchema schema = new RealmSchema();

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }

    /** Deletes all rows of the class; a dynamic Realm of the stand-in holds none. */
    public void delete(String className) {
        if (schema.get(className) == null) {
            throw new IllegalArgumentException("Class '" + className + "' does not exist.");
        }
    }
}
