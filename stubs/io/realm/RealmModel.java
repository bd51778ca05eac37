/*
 * Stand-in for Realm (io.realm), written for this project because Realm's JNI cannot run on a
 * desktop JVM; objects are stored in memory. Marker interface of model classes, as in Realm.
 */
package io.realm;

public interface RealmModel {
}
