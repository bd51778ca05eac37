/*
 * Stand-in for Realm (io.realm), written for this project because Realm's JNI cannot run on a
 * desktop JVM; objects are stored in memory. A live view: the query runs again on access whenever
 * the store changed (rows added or removed, or a commit). Iterators walk a stable copy, so
 * deleting inside a for-each loop works as in Realm. After a commit that changed the rows or their
 * field values, the listeners are called: on the owner thread's Looper when the commit ran on
 * another thread, otherwise at once.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmResults<E extends RealmModel> extends AbstractList<E> implements OrderedRealmCollection<E> {

    final Realm realm;
    private final Class<E> clazz;
    private final RealmQuery.Filter filter;
    private final Field sortField;
    private final Sort sortOrder;

    private List<E> rows;
    private long rowsVersion;

    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private final Thread ownerThread = Thread.currentThread();
    private final Looper ownerLooper = Looper.myLooper();
    private volatile List<Object> lastSeen;
    private volatile boolean asyncLoadPending;

    RealmResults(Realm realm, Class<E> clazz, RealmQuery.Filter filter, Field sortField, Sort sortOrder) {
        this.realm = realm;
        this.clazz = clazz;
        this.filter = filter;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    @SuppressWarnings("unchecked")
    private synchronized List<E> rows() {
        realm.checkOpen();
        long version = realm.store.version();
        if (rows == null || version != rowsVersion) {
            List<?> found = RealmQuery.evaluate(realm.store, clazz, filter, sortField, sortOrder);
            rows = Collections.unmodifiableList((List<E>) found);
            rowsVersion = version;
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return rows().iterator();
    }

    @Override
    public boolean isValid() {
        return !realm.isClosed();
    }

    /** Queries run at once, so results are always loaded. */
    public boolean isLoaded() {
        // Realm's results from findAllAsync answer false here until the query has loaded; this
        // stub always answers true.
        return true;
    }

    public boolean load() {
        return true;
    }

    public RealmResults<E> sort(String fieldName) {
        realm.checkOpen();
        return new RealmResults<>(realm, clazz, filter, RealmStore.info(clazz).field(fieldName), Sort.ASCENDING);
    }

    public boolean deleteFirstFromRealm() {
        realm.checkOpen();
        realm.store.checkWrite();
        List<E> current = rows();
        if (current.isEmpty()) {
            return false;
        }
        realm.store.delete(Collections.singletonList(current.get(0)));
        return true;
    }

    public boolean deleteAllFromRealm() {
        realm.checkOpen();
        realm.store.checkWrite();
        List<E> current = rows();
        if (current.isEmpty()) {
            return false;
        }
        realm.store.delete(current);
        return true;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        realm.checkOpen();
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (lastSeen == null) {
            lastSeen = realm.store.fingerprint(rows());
        }
        realm.store.register(this);
        // Unlike Realm, which throws IllegalStateException when a listener is added on a thread
        // without a Looper, this stub accepts it and delivers a pending async load at once.
        if (asyncLoadPending && ownerLooper == null) {
            asyncLoadPending = false;
            fire();
        }
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            realm.store.unregister(this);
        }
    }

    /**
     * Made by findAllAsync: the listeners present when the "load" is delivered are told once, on the
     * next turn of this thread's Looper (or when the first listener is added, without a Looper).
     */
    void loadedAsync() {
        asyncLoadPending = true;
        if (ownerLooper != null) {
            new Handler(ownerLooper).post(new Runnable() {
                public void run() {
                    if (asyncLoadPending) {
                        asyncLoadPending = false;
                        if (isValid() && !listeners.isEmpty()) {
                            lastSeen = realm.store.fingerprint(rows());
                            fire();
                        }
                    }
                }
            });
        }
    }

    /** Called after a commit of the store. */
    void checkForChange() {
        if (!isValid() || listeners.isEmpty()) {
            return;
        }
        List<Object> now = realm.store.fingerprint(rows());
        if (now.equals(lastSeen)) {
            return;
        }
        lastSeen = now;
        if (ownerLooper != null && Thread.currentThread() != ownerThread) {
            new Handler(ownerLooper).post(new Runnable() {
                public void run() {
                    fire();
                }
            });
        } else {
            fire();
        }
    }

    private void fire() {
        if (!isValid()) {
            return;
        }
        for (RealmChangeListener<RealmResults<E>> l : listeners) {
            l.onChange(this);
        }
    }
}
