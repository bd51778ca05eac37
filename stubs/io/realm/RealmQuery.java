/*
 * Stand-in for Realm (io.realm), written for this project because Realm's JNI cannot run on a
 * desktop JVM; objects are stored in memory. Conditions read the model's fields by reflection.
 * As in Realm, conditions are ANDed and or() separates alternatives, AND binding tighter
 * ("a or b c" is a OR (b AND c)). The async forms run at once; their results tell their
 * listeners once, as Realm does when an async query has loaded.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Collects conditions into alternatives, each alternative a list of ANDed conditions. Before rows
 * are read, every find, count and max freezes those conditions into a Filter copy, so conditions
 * added to the query later do not change results already taken. Matching scans the store's rows of
 * the class in table order. Sorting is stable: rows whose sort value is null come first in
 * ascending order and last in descending order, because the descending sort reverses the whole
 * comparator.
 */
public class RealmQuery<E extends RealmModel> {

    private final Realm realm;
    private final Class<E> clazz;
    private final RealmStore.ModelInfo model;
    /** Alternatives (or), each a list of conditions (and). */
    private final List<List<Condition>> alternatives = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.model = RealmStore.info(clazz);
        alternatives.add(new ArrayList<Condition>());
    }

    // ------------------------------------------------------------------ conditions

    private interface Test {
        boolean test(Object fieldValue);
    }

    private static final class Condition {
        final Field field;
        final Test test;

        Condition(Field field, Test test) {
            this.field = field;
            this.test = test;
        }
    }

    private RealmQuery<E> add(String fieldName, Test test) {
        alternatives.get(alternatives.size() - 1).add(new Condition(model.field(fieldName), test));
        return this;
    }

    private Field stringField(String fieldName) {
        Field f = model.field(fieldName);
        if (f.getType() != String.class) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was STRING, expected " + f.getType().getSimpleName() + ".");
        }
        return f;
    }

    private Field numberField(String fieldName) {
        Field f = model.field(fieldName);
        Class<?> t = f.getType();
        if (!(Number.class.isAssignableFrom(t) || (t.isPrimitive() && t != boolean.class && t != char.class))) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was a number, expected " + t.getSimpleName() + ".");
        }
        return f;
    }

    static int compareNumbers(Number a, Number b) {
        if (isIntegral(a) && isIntegral(b)) {
            return Long.compare(a.longValue(), b.longValue());
        }
        return Double.compare(a.doubleValue(), b.doubleValue());
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    private static boolean numberEquals(Object fieldValue, Number value) {
        if (value == null || fieldValue == null) {
            return value == null && fieldValue == null;
        }
        return compareNumbers((Number) fieldValue, value) == 0;
    }

    public RealmQuery<E> equalTo(String fieldName, final String value) {
        stringField(fieldName);
        return add(fieldName, new Test() {
            public boolean test(Object v) {
                return value == null ? v == null : value.equals(v);
            }
        });
    }

    public RealmQuery<E> equalTo(String fieldName, final Integer value) {
        numberField(fieldName);
        return add(fieldName, new Test() {
            public boolean test(Object v) {
                return numberEquals(v, value);
            }
        });
    }

    public RealmQuery<E> equalTo(String fieldName, final Long value) {
        numberField(fieldName);
        return add(fieldName, new Test() {
            public boolean test(Object v) {
                return numberEquals(v, value);
            }
        });
    }

    public RealmQuery<E> notEqualTo(String fieldName, final Integer value) {
        numberField(fieldName);
        return add(fieldName, new Test() {
            public boolean test(Object v) {
                return !numberEquals(v, value);
            }
        });
    }

    private RealmQuery<E> compare(String fieldName, final Number value, final boolean less, final boolean orEqual) {
        numberField(fieldName);
        return add(fieldName, new Test() {
            public boolean test(Object v) {
                if (v == null) {
                    return false;
                }
                int c = compareNumbers((Number) v, value);
                return less ? (c < 0 || (orEqual && c == 0)) : (c > 0 || (orEqual && c == 0));
            }
        });
    }

    public RealmQuery<E> lessThan(String fieldName, int value) {
        return compare(fieldName, value, true, false);
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return compare(fieldName, value, true, false);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, int value) {
        return compare(fieldName, value, true, true);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        return compare(fieldName, value, true, true);
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return compare(fieldName, value, false, false);
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return compare(fieldName, value, false, false);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, int value) {
        return compare(fieldName, value, false, true);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        return compare(fieldName, value, false, true);
    }

    /** Case-sensitive, as Realm's default. */
    public RealmQuery<E> contains(String fieldName, final String value) {
        stringField(fieldName);
        return add(fieldName, new Test() {
            public boolean test(Object v) {
                return v != null && value != null && ((String) v).contains(value);
            }
        });
    }

    public RealmQuery<E> endsWith(String fieldName, final String value) {
        stringField(fieldName);
        return add(fieldName, new Test() {
            public boolean test(Object v) {
                return v != null && value != null && ((String) v).endsWith(value);
            }
        });
    }

    /** A String field that is neither null nor "". */
    public RealmQuery<E> isNotEmpty(String fieldName) {
        stringField(fieldName);
        return add(fieldName, new Test() {
            public boolean test(Object v) {
                return v != null && !((String) v).isEmpty();
            }
        });
    }

    public RealmQuery<E> or() {
        if (alternatives.get(alternatives.size() - 1).isEmpty()) {
            throw new UnsupportedOperationException("Missing left-hand side of OR");
        }
        alternatives.add(new ArrayList<Condition>());
        return this;
    }

    // ------------------------------------------------------------------ evaluation

    /** A frozen copy of the conditions, evaluated again by live RealmResults. */
    static final class Filter {
        private final List<List<Condition>> alternatives;

        Filter(List<List<Condition>> alternatives) {
            if (alternatives.size() > 1 && alternatives.get(alternatives.size() - 1).isEmpty()) {
                throw new UnsupportedOperationException("Missing right-hand side of OR");
            }
            List<List<Condition>> copy = new ArrayList<>();
            for (List<Condition> and : alternatives) {
                copy.add(new ArrayList<>(and));
            }
            this.alternatives = copy;
        }

        boolean matches(Object row) {
            for (List<Condition> and : alternatives) {
                boolean all = true;
                for (Condition c : and) {
                    if (!c.test.test(RealmStore.get(c.field, row))) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Matching rows of the class, in table order, sorted by the field if one is given (stable). */
    static List<Object> evaluate(RealmStore store, Class<?> clazz, Filter filter, final Field sortField, Sort order) {
        List<Object> out = new ArrayList<>();
        for (Object row : store.rows(clazz)) {
            if (filter.matches(row)) {
                out.add(row);
            }
        }
        if (sortField != null) {
            Comparator<Object> byField = new Comparator<Object>() {
                @SuppressWarnings({"unchecked", "rawtypes"})
                public int compare(Object a, Object b) {
                    Object x = RealmStore.get(sortField, a);
                    Object y = RealmStore.get(sortField, b);
                    if (x == null || y == null) {
                        return x == null ? (y == null ? 0 : -1) : 1;
                    }
                    if (x instanceof Number && y instanceof Number) {
                        return compareNumbers((Number) x, (Number) y);
                    }
                    return ((Comparable) x).compareTo(y);
                }
            };
            Collections.sort(out, order == Sort.DESCENDING ? Collections.reverseOrder(byField) : byField);
        }
        return out;
    }

    private Field sortField(String fieldName) {
        Field f = model.field(fieldName);
        if (model.isLink(f)) {
            throw new IllegalArgumentException("Cannot sort on link field '" + fieldName + "'.");
        }
        return f;
    }

    private RealmResults<E> results(Field sortField, Sort order) {
        // This only checks that the instance is still open, and findFirst does the same; Realm
        // also throws when a query runs on a thread other than the one that opened the instance.
        realm.checkOpen();
        return new RealmResults<>(realm, clazz, new Filter(alternatives), sortField, order);
    }

    public E findFirst() {
        realm.checkOpen();
        Filter filter = new Filter(alternatives);
        for (Object row : realm.store.rows(clazz)) {
            if (filter.matches(row)) {
                return clazz.cast(row);
            }
        }
        return null;
    }

    public RealmResults<E> findAll() {
        return results(null, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return results(sortField(fieldName), sortOrder);
    }

    public RealmResults<E> findAllAsync() {
        RealmResults<E> r = findAll();
        r.loadedAsync();
        return r;
    }

    public RealmResults<E> findAllSortedAsync(String fieldName, Sort sortOrder) {
        RealmResults<E> r = findAllSorted(fieldName, sortOrder);
        r.loadedAsync();
        return r;
    }

    public long count() {
        return findAll().size();
    }

    /** The largest value of a numeric field among the matches (Long or Double), or null if none. */
    public Number max(String fieldName) {
        Field f = numberField(fieldName);
        Number best = null;
        for (E row : findAll()) {
            Number v = (Number) RealmStore.get(f, row);
            if (v != null && (best == null || compareNumbers(v, best) > 0)) {
                best = v;
            }
        }
        if (best == null) {
            return null;
        }
        return isIntegral(best) ? (Number) best.longValue() : (Number) best.doubleValue();
    }
}
