/*
 * Stand-in for Realm (io.realm), written for this project because Realm's JNI cannot run on a
 * desktop JVM; objects are stored in memory. Records field names, primary key and indexes of one
 * class; there are no rows to transform. See DynamicRealm.
 */
package io.realm;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one class's schema only as in-memory records: an ordered map from each field name to its
 * type class or linked schema, a set of indexed field names and at most one primary key name, with
 * nothing written to any storage. Unlike Realm, addField stores whatever Class it is given as the
 * type, without rejecting types that Realm cannot store.
 */
public class RealmObjectSchema {

    private final String className;
    private final Map<String, Object> fields = new LinkedHashMap<>();
    private final Set<String> indexed = new HashSet<>();
    private String primaryKey;

    RealmObjectSchema(String className) {
        this.className = className;
    }

    private void checkNew(String fieldName) {
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Field name can not be null or empty");
        }
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
    }

    private void checkExists(String fieldName) {
        if (!fields.containsKey(fieldName)) {
            throw new IllegalStateException(fieldName + " does not exist.");
        }
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        checkNew(fieldName);
        fields.put(fieldName, fieldType);
        if (attributes != null && Arrays.asList(attributes).contains(FieldAttribute.PRIMARY_KEY)) {
            addPrimaryKey(fieldName);
        }
        if (attributes != null && Arrays.asList(attributes).contains(FieldAttribute.INDEXED)) {
            addIndex(fieldName);
        }
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        checkNew(fieldName);
        if (objectSchema == null) {
            throw new IllegalArgumentException("Object schema can not be null");
        }
        fields.put(fieldName, objectSchema);
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        checkExists(fieldName);
        fields.remove(fieldName);
        indexed.remove(fieldName);
        if (fieldName.equals(primaryKey)) {
            primaryKey = null;
        }
        return this;
    }

    public boolean hasField(String fieldName) {
        return fields.containsKey(fieldName);
    }

    public RealmObjectSchema addPrimaryKey(String fieldName) {
        checkExists(fieldName);
        if (primaryKey != null) {
            throw new IllegalStateException("Field '" + primaryKey + "' has been already defined as primary key.");
        }
        primaryKey = fieldName;
        return this;
    }

    public RealmObjectSchema addIndex(String fieldName) {
        checkExists(fieldName);
        if (!indexed.add(fieldName)) {
            throw new IllegalStateException(fieldName + " already has an index.");
        }
        return this;
    }

    /** Applies the function to every row of the class; the stand-in's dynamic Realm has none. */
    public RealmObjectSchema transform(Function function) {
        return this;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }
}
