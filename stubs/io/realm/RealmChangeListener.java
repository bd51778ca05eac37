/*
 * Stand-in for Realm (io.realm), written for this project because Realm's JNI cannot run on a
 * desktop JVM; objects are stored in memory.
 */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T element);
}
