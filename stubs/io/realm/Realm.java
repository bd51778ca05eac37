/*
 * Stand-in for Realm (io.realm), written for this project because Realm's JNI cannot run on a
 * desktop JVM; objects are stored in memory. All instances opened with configurations of the same
 * file path share one RealmStore. Write transactions are plain callbacks under the store's write
 * lock; a failing one is rolled back and its exception rethrown. Listeners on RealmResults are told
 * after each commit that changed their rows.
 */
package io.realm;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.IdentityHashMap;

import io.realm.exceptions.RealmException;

public class Realm implements Closeable {

    private static Context applicationContext;

    final RealmConfiguration configuration;
    final RealmStore store;
    private volatile boolean closed;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    static synchronized Context applicationContext() {
        return applicationContext;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        // Each call gives a new instance that closes on its own. Realm instead hands back one
        // reference-counted instance per thread and file.
        return new Realm(configuration, RealmStore.open(configuration.path()));
    }

    /**
     * Deletes the Realm of this configuration: instances opened afterwards start empty. Unlike
     * Realm, instances still open keep the old data rather than causing an exception.
     */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return RealmStore.delete(configuration.path());
    }

    /**
     * Checks only for closing. Realm throws when an instance is used from a thread other than the
     * one that opened it, but any thread may use this one.
     */
    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkWrite() {
        checkOpen();
        store.checkWrite();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + configuration.path());
        }
        store.begin();
        inTransaction = true;
        boolean committed = false;
        try {
            transaction.execute(this);
            committed = true;
        } finally {
            inTransaction = false;
            if (committed) {
                store.commit();
            } else {
                store.rollback();
            }
        }
        store.notifyListeners();
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkWrite();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return (E) store.copyOrUpdate(object, new IdentityHashMap<Object, Object>());
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkWrite();
        return clazz.cast(store.createObject(clazz, primaryKeyValue));
    }

    public <E extends RealmModel> E createObjectFromJson(Class<E> clazz, JSONObject json) {
        checkWrite();
        if (clazz == null || json == null) {
            return null;
        }
        try {
            return clazz.cast(store.fromJson(clazz, json, false));
        } catch (JSONException e) {
            throw new RealmException("Could not map JSON", e);
        }
    }

    public <E extends RealmModel> E createOrUpdateObjectFromJson(Class<E> clazz, JSONObject json) {
        checkWrite();
        if (clazz == null || json == null) {
            return null;
        }
        try {
            return clazz.cast(store.fromJson(clazz, json, true));
        } catch (JSONException e) {
            throw new RealmException("Could not map JSON", e);
        }
    }

    public <E extends RealmModel> void createOrUpdateAllFromJson(Class<E> clazz, JSONArray json) {
        checkWrite();
        if (clazz == null || json == null) {
            return;
        }
        try {
            store.allFromJson(clazz, json);
        } catch (JSONException e) {
            throw new RealmException("Could not map JSON", e);
        }
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkWrite();
        store.deleteAll(clazz);
    }

    /**
     * Copies this Realm's data into the Realm of the destination path (so a configuration naming
     * that file opens the copy) and writes a small marker file there. No encryption is done.
     */
    public void writeEncryptedCopyTo(File destination, byte[] key) {
        if (destination == null) {
            throw new IllegalArgumentException("The destination argument cannot be null");
        }
        RealmConfiguration.checkKey(key);
        checkOpen();
        if (destination.exists()) {
            throw new RealmException("File at " + destination.getAbsolutePath() + " already exists");
        }
        int count = store.copyTo(destination.getAbsolutePath());
        String marker = "In-memory Realm stand-in copy of " + store.path + ": " + count + " objects\n";
        try (OutputStream out = new FileOutputStream(destination)) {
            out.write(marker.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RealmException("Could not write " + destination.getAbsolutePath(), e);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    /** Closes this instance; its RealmResults become invalid and lose their listeners. */
    @Override
    public void close() {
        if (!closed) {
            closed = true;
            store.unregisterAll(this);
        }
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }
}
