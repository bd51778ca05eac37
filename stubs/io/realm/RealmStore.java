/*
 * Stand-in for Realm (io.realm), written for this project because Realm's JNI cannot run on a
 * desktop JVM; objects are stored in memory. Not a Realm class: this is the in-memory store that
 * every Realm instance opened on the same file path shares (a static map keyed by path).
 *
 * Tables are per model class, rows in insertion order, with an index on the primary key. Objects
 * handed out are the stored objects themselves, so setters on them change the stored data.
 * A write transaction holds the store's write lock; if it fails, rows added or removed by the
 * stand-in's own calls, and fields it wrote (upserts, JSON imports, links cleared on delete), are
 * put back. Fields written through realmSet$ calls are not rolled back.
 *
 * Primary keys: the field annotated @PrimaryKey. Some models carry no annotation in the source;
 * their keys, taken from app/data/RealmMigration.java and from the callers'
 * createObject / copyToRealmOrUpdate / createOrUpdate*FromJson use, are listed in
 * PRIMARY_KEYS_WITHOUT_ANNOTATION.
 */
package io.realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

/**
 * Keeps, for each path, tables that hold the caller's own objects, plus a version counter that
 * rises on every row change and on every commit. RealmResults reruns its query when that version
 * has moved, and compares fingerprint() lists to decide whether to notify its listeners. Within a
 * transaction, each write path first saves a table's row list (saveRows) or an object's field
 * values (saveValues), once per table or object. rollback() restores those saved lists and values
 * and then rebuilds the key indexes. The write methods do not check the writer themselves; outside
 * a transaction they simply save nothing, so callers are stopped only where checkWrite() is
 * called.
 */
final class RealmStore {

    /** Model class name -> primary key field, for models whose @PrimaryKey is missing in source. */
    private static final Map<String, String> PRIMARY_KEYS_WITHOUT_ANNOTATION = new HashMap<>();
    static {
        PRIMARY_KEYS_WITHOUT_ANNOTATION.put("app.data.NumberInfo", "e164");       // migration v2 addPrimaryKey
        PRIMARY_KEYS_WITHOUT_ANNOTATION.put("app.data.UserTag", "e164");          // migration v2 PRIMARY_KEY
        PRIMARY_KEYS_WITHOUT_ANNOTATION.put("app.data.ServerTag", "e164");        // migration v2 PRIMARY_KEY
        PRIMARY_KEYS_WITHOUT_ANNOTATION.put("app.data.NativeLogs", "id");         // createObject(CallLog2, key)
        PRIMARY_KEYS_WITHOUT_ANNOTATION.put("app.data.SpamLevel", "id");          // createObject(SpamLevel, id)
        PRIMARY_KEYS_WITHOUT_ANNOTATION.put("app.data.TaskQueue", "ts");          // createObject(TaskQueue, now)
        PRIMARY_KEYS_WITHOUT_ANNOTATION.put("app.data.SpamNumber", "id");         // createOrUpdateAllFromJson
        PRIMARY_KEYS_WITHOUT_ANNOTATION.put("app.data.RealTimeSpamNumber", "id"); // createOrUpdateAllFromJson
    }

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, ModelInfo> MODELS = new ConcurrentHashMap<>();

    final String path;
    private final Map<Class<?>, Table> tables = new HashMap<>();
    /** Bumped on every change of rows and at every commit; live results re-run their query then. */
    private long version;

    private final ReentrantLock writeLock = new ReentrantLock();
    private volatile Thread writer;
    private Map<Class<?>, List<Object>> savedRows;
    private IdentityHashMap<Object, Object[]> savedValues;

    private final List<RealmResults<?>> listened = new ArrayList<>();

    private RealmStore(String path) {
        this.path = path;
    }

    // ------------------------------------------------------------------ stores by path

    static RealmStore open(String path) {
        synchronized (STORES) {
            RealmStore store = STORES.get(path);
            if (store == null) {
                store = new RealmStore(path);
                STORES.put(path, store);
            }
            return store;
        }
    }

    /** Unlinks the store of this path: instances opened later start empty. */
    static boolean delete(String path) {
        // Realm.deleteRealm throws IllegalStateException while instances of the file are still
        // open. This method does no such check: it unlinks the store even if Realm instances still
        // hold it, and those instances keep reading and writing the unlinked store.
        synchronized (STORES) {
            STORES.remove(path);
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    /** Puts a deep copy of this store's rows under another path (writeEncryptedCopyTo). */
    int copyTo(String otherPath) {
        // Unlike Realm's writeEncryptedCopyTo, no file is written and no key is applied here. The
        // copy lives only in the static STORES map, so it exists only while this JVM runs.
        RealmStore copy = new RealmStore(otherPath);
        int count = 0;
        synchronized (this) {
            IdentityHashMap<Object, Object> map = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, Table> e : tables.entrySet()) {
                Table t = copy.table(e.getKey());
                for (Object row : e.getValue().rows) {
                    Object clone = instantiate(e.getKey());
                    map.put(row, clone);
                    t.rows.add(clone);
                    markManaged(clone, copy);
                    count++;
                }
            }
            for (Map.Entry<Object, Object> e : map.entrySet()) {
                ModelInfo mi = info(e.getKey().getClass());
                for (Field f : mi.fields) {
                    Object v = get(f, e.getKey());
                    if (v != null && mi.isLink(f)) {
                        v = map.get(v); // a link to an object that is not stored is not copied
                    }
                    set(f, e.getValue(), v);
                }
            }
            for (Map.Entry<Class<?>, Table> e : copy.tables.entrySet()) {
                copy.reindex(e.getKey(), e.getValue());
            }
        }
        synchronized (STORES) {
            STORES.put(otherPath, copy);
        }
        return count;
    }

    // ------------------------------------------------------------------ model metadata

    static final class ModelInfo {
        final Class<?> type;
        final List<Field> fields = new ArrayList<>();
        final Map<String, Field> byName = new HashMap<>();
        Field primaryKey;

        ModelInfo(Class<?> type) {
            this.type = type;
            List<Class<?>> chain = new ArrayList<>();
            for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                chain.add(0, c);
            }
            Set<String> names = new java.util.HashSet<>();
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                names.add(c.getName());
            }
            String unannotatedKey = null;
            for (String n : names) {
                if (PRIMARY_KEYS_WITHOUT_ANNOTATION.containsKey(n)) {
                    unannotatedKey = PRIMARY_KEYS_WITHOUT_ANNOTATION.get(n);
                }
            }
            for (Class<?> c : chain) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
                        continue;
                    }
                    f.setAccessible(true);
                    fields.add(f);
                    byName.put(f.getName(), f);
                    if (f.isAnnotationPresent(PrimaryKey.class)) {
                        primaryKey = f;
                    }
                }
            }
            if (primaryKey == null && unannotatedKey != null) {
                primaryKey = byName.get(unannotatedKey);
            }
        }

        Field field(String name) {
            Field f = byName.get(name);
            if (f == null) {
                throw new IllegalArgumentException("Field '" + name + "' does not exist in '" + type.getSimpleName() + "'.");
            }
            return f;
        }

        boolean isLink(Field f) {
            return RealmModel.class.isAssignableFrom(f.getType());
        }
    }

    static ModelInfo info(Class<?> type) {
        ModelInfo mi = MODELS.get(type);
        if (mi == null) {
            mi = new ModelInfo(type);
            MODELS.put(type, mi);
        }
        return mi;
    }

    static Object get(Field f, Object obj) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field f, Object obj, Object value) {
        try {
            f.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object instantiate(Class<?> type) {
        try {
            Constructor<?> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an object of " + type.getName(), e);
        }
    }

    /** Numbers of integral types are one key, so an int id and a long id of the same value match. */
    private static Object keyOf(Object value) {
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        return value;
    }

    /** Converts a primary key value given by a caller to the type of the key field. */
    private static Object convertKey(Field f, Object value) {
        Class<?> t = f.getType();
        if (value == null) {
            if (t.isPrimitive()) {
                throw new IllegalArgumentException("Primary key field '" + f.getName() + "' cannot be null.");
            }
            return null;
        }
        if (t == String.class) {
            if (!(value instanceof String)) {
                throw new IllegalArgumentException("Primary key field '" + f.getName() + "' is a String, not " + value.getClass().getSimpleName());
            }
            return value;
        }
        long n;
        if (value instanceof Number) {
            n = ((Number) value).longValue();
        } else if (value instanceof String) {
            n = Long.parseLong((String) value);
        } else {
            throw new IllegalArgumentException("Wrong type of primary key value for '" + f.getName() + "': " + value);
        }
        if (t == int.class || t == Integer.class) return (int) n;
        if (t == long.class || t == Long.class) return n;
        if (t == short.class || t == Short.class) return (short) n;
        if (t == byte.class || t == Byte.class) return (byte) n;
        throw new IllegalArgumentException("Unsupported primary key type " + t.getName());
    }

    // ------------------------------------------------------------------ managed state

    private static RealmObject asRealmObject(Object obj) {
        if (!(obj instanceof RealmObject)) {
            throw new IllegalArgumentException("This Realm stand-in stores RealmObject subclasses only: " + obj.getClass().getName());
        }
        return (RealmObject) obj;
    }

    private static void markManaged(Object obj, RealmStore store) {
        RealmObject ro = asRealmObject(obj);
        ro.realm$store = store;
        ro.realm$removed = false;
    }

    private static void markRemoved(Object obj) {
        RealmObject ro = asRealmObject(obj);
        ro.realm$store = null;
        ro.realm$removed = true;
    }

    boolean isManagedHere(Object obj) {
        return obj instanceof RealmObject && ((RealmObject) obj).realm$store == this;
    }

    // ------------------------------------------------------------------ tables

    private static final class Table {
        final ArrayList<Object> rows = new ArrayList<>();
        final HashMap<Object, Object> byKey = new HashMap<>();
    }

    private Table table(Class<?> type) {
        Table t = tables.get(type);
        if (t == null) {
            t = new Table();
            tables.put(type, t);
        }
        return t;
    }

    private void reindex(Class<?> type, Table t) {
        t.byKey.clear();
        Field pk = info(type).primaryKey;
        if (pk != null) {
            for (Object row : t.rows) {
                t.byKey.put(keyOf(get(pk, row)), row);
            }
        }
    }

    synchronized long version() {
        return version;
    }

    /** The rows of a class, in table order; a copy. */
    synchronized List<Object> rows(Class<?> type) {
        Table t = tables.get(type);
        return t == null ? new ArrayList<>() : new ArrayList<>(t.rows);
    }

    // ------------------------------------------------------------------ write transactions

    void begin() {
        if (writer == Thread.currentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + path);
        }
        writeLock.lock();
        synchronized (this) {
            writer = Thread.currentThread();
            savedRows = new HashMap<>();
            savedValues = new IdentityHashMap<>();
        }
    }

    void commit() {
        synchronized (this) {
            savedRows = null;
            savedValues = null;
            writer = null;
            version++;
        }
        writeLock.unlock();
    }

    void rollback() {
        synchronized (this) {
            for (Map.Entry<Class<?>, List<Object>> e : savedRows.entrySet()) {
                Table t = table(e.getKey());
                Set<Object> keep = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
                keep.addAll(e.getValue());
                for (Object row : t.rows) {
                    if (!keep.contains(row)) {
                        markRemoved(row);
                    }
                }
                t.rows.clear();
                t.rows.addAll(e.getValue());
                for (Object row : t.rows) {
                    markManaged(row, this);
                }
            }
            for (Map.Entry<Object, Object[]> e : savedValues.entrySet()) {
                List<Field> fields = info(e.getKey().getClass()).fields;
                for (int i = 0; i < fields.size(); i++) {
                    set(fields.get(i), e.getKey(), e.getValue()[i]);
                }
            }
            for (Class<?> type : savedRows.keySet()) {
                reindex(type, table(type));
            }
            savedRows = null;
            savedValues = null;
            writer = null;
            version++;
        }
        writeLock.unlock();
    }

    boolean inWriteOnThisThread() {
        return writer == Thread.currentThread();
    }

    void checkWrite() {
        if (writer != Thread.currentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private void saveRows(Class<?> type) {
        if (savedRows != null && !savedRows.containsKey(type)) {
            savedRows.put(type, new ArrayList<>(table(type).rows));
        }
    }

    private void saveValues(Object obj) {
        if (savedValues != null && !savedValues.containsKey(obj)) {
            List<Field> fields = info(obj.getClass()).fields;
            Object[] values = new Object[fields.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = get(fields.get(i), obj);
            }
            savedValues.put(obj, values);
        }
    }

    // ------------------------------------------------------------------ writes (inside a transaction)

    private Object findByKey(Class<?> type, Object key) {
        Table t = tables.get(type);
        return t == null ? null : t.byKey.get(keyOf(key));
    }

    private void insert(Class<?> type, Object obj) {
        saveRows(type);
        Table t = table(type);
        t.rows.add(obj);
        Field pk = info(type).primaryKey;
        if (pk != null) {
            t.byKey.put(keyOf(get(pk, obj)), obj);
        }
        markManaged(obj, this);
        version++;
    }

    /** createObject(Class, primaryKeyValue). */
    synchronized Object createObject(Class<?> type, Object primaryKeyValue) {
        Field pk = info(type).primaryKey;
        if (pk == null) {
            throw new IllegalStateException("'" + type.getSimpleName() + "' has no primary key defined.");
        }
        Object key = convertKey(pk, primaryKeyValue);
        if (findByKey(type, key) != null) {
            throw new RealmPrimaryKeyConstraintException("Value already exists: " + key);
        }
        Object obj = instantiate(type);
        set(pk, obj, key);
        insert(type, obj);
        return obj;
    }

    /** copyToRealmOrUpdate: the stored object with the same key is updated in place, or a new one stored. */
    synchronized Object copyOrUpdate(Object source, IdentityHashMap<Object, Object> done) {
        if (isManagedHere(source)) {
            return source;
        }
        if (done.containsKey(source)) {
            return done.get(source);
        }
        if (source instanceof RealmObject && ((RealmObject) source).realm$removed) {
            throw new IllegalArgumentException("Only valid managed objects can be copied into Realm.");
        }
        Class<?> type = source.getClass();
        ModelInfo mi = info(type);
        Object target = null;
        if (mi.primaryKey != null) {
            target = findByKey(type, get(mi.primaryKey, source));
        } else if (done.isEmpty()) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + type);
        }
        if (target == null) {
            target = instantiate(type);
            if (mi.primaryKey != null) {
                set(mi.primaryKey, target, get(mi.primaryKey, source));
            }
            insert(type, target);
        } else {
            saveValues(target);
        }
        done.put(source, target);
        for (Field f : mi.fields) {
            if (f == mi.primaryKey) {
                continue;
            }
            Object v = get(f, source);
            if (v != null && mi.isLink(f)) {
                v = copyOrUpdate(v, done); // linked objects are stored too; ones without a key as new rows
            }
            set(f, target, v);
        }
        version++;
        return target;
    }

    /** createObjectFromJson (update false) and createOrUpdate*FromJson (update true). */
    synchronized Object fromJson(Class<?> type, JSONObject json, boolean update) throws JSONException {
        ModelInfo mi = info(type);
        Object target = null;
        if (mi.primaryKey != null) {
            String keyName = mi.primaryKey.getName();
            if (!json.has(keyName)) {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field '" + keyName + "'.");
            }
            Object key = json.isNull(keyName) ? convertKey(mi.primaryKey, null)
                    : jsonValue(json, keyName, mi.primaryKey.getType());
            target = findByKey(type, key);
            if (target != null && !update) {
                throw new RealmPrimaryKeyConstraintException("Value already exists: " + key);
            }
            if (target == null) {
                target = instantiate(type);
                set(mi.primaryKey, target, key);
                insert(type, target);
            } else {
                saveValues(target);
            }
        } else {
            if (update) {
                throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + type);
            }
            target = instantiate(type);
            insert(type, target);
        }
        for (Field f : mi.fields) {
            String name = f.getName();
            if (f == mi.primaryKey || !json.has(name)) {
                continue;
            }
            if (json.isNull(name)) {
                if (f.getType().isPrimitive()) {
                    throw new IllegalArgumentException("Trying to set non-nullable field '" + name + "' to null.");
                }
                set(f, target, null);
            } else if (mi.isLink(f)) {
                set(f, target, fromJson(f.getType(), json.getJSONObject(name), update));
            } else {
                set(f, target, jsonValue(json, name, f.getType()));
            }
        }
        version++;
        return target;
    }

    synchronized void allFromJson(Class<?> type, JSONArray array) throws JSONException {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            fromJson(type, array.getJSONObject(i), true);
        }
    }

    private static Object jsonValue(JSONObject json, String name, Class<?> t) throws JSONException {
        if (t == String.class) return json.getString(name);
        if (t == int.class || t == Integer.class) return json.getInt(name);
        if (t == long.class || t == Long.class) return json.getLong(name);
        if (t == short.class || t == Short.class) return (short) json.getInt(name);
        if (t == byte.class || t == Byte.class) return (byte) json.getInt(name);
        if (t == double.class || t == Double.class) return json.getDouble(name);
        if (t == float.class || t == Float.class) return (float) json.getDouble(name);
        if (t == boolean.class || t == Boolean.class) return json.getBoolean(name);
        // Realm can also fill Date, byte[] and RealmList fields from JSON. Here any such field
        // that appears in the JSON ends in this exception, including a list of linked objects
        // given as a JSON array.
        throw new IllegalArgumentException("Field '" + name + "' of type " + t.getName() + " cannot be read from JSON.");
    }

    /** delete(Class). */
    synchronized void deleteAll(Class<?> type) {
        Table t = tables.get(type);
        if (t != null && !t.rows.isEmpty()) {
            delete(new ArrayList<>(t.rows));
        }
    }

    /** Removes the objects from their tables and clears links that point at them, as Realm does. */
    synchronized void delete(Collection<?> objects) {
        Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        Map<Class<?>, Boolean> types = new LinkedHashMap<>();
        for (Object obj : objects) {
            if (isManagedHere(obj) && gone.add(obj)) {
                types.put(obj.getClass(), Boolean.TRUE);
            }
        }
        if (gone.isEmpty()) {
            return;
        }
        for (Class<?> type : types.keySet()) {
            saveRows(type);
            Table t = table(type);
            ArrayList<Object> kept = new ArrayList<>(t.rows.size());
            for (Object row : t.rows) {
                if (!gone.contains(row)) {
                    kept.add(row);
                }
            }
            t.rows.clear();
            t.rows.addAll(kept);
            reindex(type, t);
        }
        for (Map.Entry<Class<?>, Table> e : tables.entrySet()) {
            ModelInfo mi = info(e.getKey());
            for (Field f : mi.fields) {
                if (!mi.isLink(f) || !pointsAtAny(f.getType(), types.keySet())) {
                    continue;
                }
                for (Object row : e.getValue().rows) {
                    if (gone.contains(get(f, row))) {
                        saveValues(row);
                        set(f, row, null);
                    }
                }
            }
        }
        for (Object obj : gone) {
            markRemoved(obj);
        }
        version++;
    }

    private static boolean pointsAtAny(Class<?> linkType, Collection<Class<?>> types) {
        for (Class<?> t : types) {
            if (linkType.isAssignableFrom(t)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ change listeners

    synchronized void register(RealmResults<?> results) {
        for (RealmResults<?> r : listened) {
            if (r == results) {
                return;
            }
        }
        listened.add(results);
    }

    synchronized void unregister(RealmResults<?> results) {
        for (int i = listened.size() - 1; i >= 0; i--) {
            if (listened.get(i) == results) {
                listened.remove(i);
            }
        }
    }

    synchronized void unregisterAll(Realm realm) {
        for (int i = listened.size() - 1; i >= 0; i--) {
            if (listened.get(i).realm == realm) {
                listened.remove(i);
            }
        }
    }

    /** After a commit: every listened result whose rows or their values changed tells its listeners. */
    void notifyListeners() {
        List<RealmResults<?>> targets;
        synchronized (this) {
            targets = new ArrayList<>(listened);
        }
        for (RealmResults<?> r : targets) {
            r.checkForChange();
        }
    }

    /** The objects (by identity) and their field values (links by identity), to compare states. */
    synchronized List<Object> fingerprint(List<?> rows) {
        List<Object> out = new ArrayList<>();
        for (Object row : rows) {
            out.add(new Ref(row));
            ModelInfo mi = info(row.getClass());
            for (Field f : mi.fields) {
                Object v = get(f, row);
                out.add(v != null && mi.isLink(f) ? new Ref(v) : v);
            }
        }
        return out;
    }

    private static final class Ref {
        final Object target;

        Ref(Object target) {
            this.target = target;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Ref && ((Ref) o).target == target;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(target);
        }
    }
}
