/*
 * Stand-in for Realm (io.realm), written for this project because Realm's JNI cannot run on a
 * desktop JVM; objects are stored in memory. Base class of the models; an object is "managed"
 * while it is stored in a RealmStore.
 */
package io.realm;

public abstract class RealmObject implements RealmModel {

    /** The store holding this object, or null while unmanaged or after deletion. */
    transient RealmStore realm$store;
    /** Set once the object has been deleted from its store (or its insert was rolled back). */
    transient boolean realm$removed;

    /**
     * Deletes this object from the Realm that holds it; links to it become null. Must run inside a
     * write transaction.
     */
    public final void deleteFromRealm() {
        RealmStore store = realm$store;
        if (store == null) {
            if (realm$removed) {
                throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
            }
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        store.checkWrite();
        store.delete(java.util.Collections.singletonList(this));
    }

    /** An unmanaged object is always valid; a managed one until it is deleted. */
    public final boolean isValid() {
        return !realm$removed;
    }
}
