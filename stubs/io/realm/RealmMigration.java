/*
 * Stand-in for Realm (io.realm), written for this project because Realm's JNI cannot run on a
 * desktop JVM; objects are stored in memory. The in-memory store never holds data of an older
 * schema version, so the stand-in never calls migrate.
 */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
