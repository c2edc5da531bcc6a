// Stands in for io.realm.Realm (realm-android-library, whose native librealm-jni does not load on this JVM): an in-memory
// store of the members LocalDatabase calls. One store per process, a list of rows per model class; rows are copies of
// what was inserted, linked models (fields and RealmList items) are stored as rows of their own class, and the
// @PrimaryKey field (found by reflection) keys a class's rows. executeTransaction restores the rows if the block throws.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Realm {

    private static final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private Map<Class<?>, List<RealmObject>> beforeTransaction;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm() {
    }

    /**
     * Does nothing, whereas Realm.init loads Realm's native library and must come before any
     * instance is opened.
     */
    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return getInstance(defaultConfiguration);
    }

    /**
     * The configuration is ignored: every call gives a new object over the one process-wide store,
     * where Realm opens the file the configuration names and reuses one instance per thread.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm();
    }

    /** Drops every stored row. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        // Ignores the configuration and runs even while instances are in use, where Realm deletes
        // only that configuration's files and throws IllegalStateException if an instance of it is
        // still open.
        synchronized (tables) {
            tables.clear();
        }
        return true;
    }

    public void beginTransaction() {
        synchronized (tables) {
            beforeTransaction = new HashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
                beforeTransaction.put(table.getKey(), new ArrayList<>(table.getValue()));
            }
        }
    }

    public void commitTransaction() {
        // Writes land in the store as soon as they are made, so committing only drops the
        // snapshot; unlike Realm, other instances see rows before the commit.
        beforeTransaction = null;
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            synchronized (tables) {
                tables.clear();
                tables.putAll(beforeTransaction);
            }
            beforeTransaction = null;
            throw e;
        }
        commitTransaction();
    }

    /** Stores a copy; throws if a row with the same primary key is stored. */
    public void insert(RealmObject object) {
        // No open transaction is needed here, while Realm's insert and insertOrUpdate throw
        // IllegalStateException outside a write transaction.
        synchronized (tables) {
            put(object, false);
        }
    }

    /** Stores a copy; a row with the same primary key is replaced. */
    public void insertOrUpdate(RealmObject object) {
        synchronized (tables) {
            put(object, true);
        }
    }

    public void deleteAll() {
        synchronized (tables) {
            tables.clear();
        }
    }

    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (tables) {
            tables.remove(clazz);
        }
    }

    public boolean isEmpty() {
        synchronized (tables) {
            for (List<RealmObject> rows : tables.values()) {
                if (!rows.isEmpty()) {
                    return false;
                }
            }
            return true;
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** Detached copies of the rows, linked rows copied too. */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> rows) {
        List<E> copies = new ArrayList<>();
        for (E row : rows) {
            copies.add(copyFromRealm(row));
        }
        return copies;
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E row) {
        E copy = (E) copy(row);
        for (Field field : fields(copy.getClass())) {
            Object value = get(field, copy);
            if (value instanceof RealmObject) {
                set(field, copy, copyFromRealm((RealmObject) value));
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (RealmList<?>) value) {
                    list.add(item instanceof RealmObject ? copyFromRealm((RealmObject) item) : item);
                }
                set(field, copy, list);
            }
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> rows(Class<E> clazz) {
        synchronized (tables) {
            List<RealmObject> rows = tables.get(clazz);
            return rows == null ? new ArrayList<>() : new ArrayList<>((List<E>) rows);
        }
    }

    void remove(List<? extends RealmObject> rows) {
        synchronized (tables) {
            for (RealmObject row : rows) {
                List<RealmObject> table = tables.get(row.getClass());
                if (table != null) {
                    table.removeIf(stored -> stored == row);
                }
            }
        }
    }

    private RealmObject put(RealmObject object, boolean update) {
        RealmObject row = copy(object);
        for (Field field : fields(row.getClass())) {
            Object value = get(field, row);
            if (value instanceof RealmObject) {
                set(field, row, put((RealmObject) value, update));
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (RealmList<?>) value) {
                    list.add(item instanceof RealmObject ? put((RealmObject) item, update) : item);
                }
                set(field, row, list);
            }
        }
        List<RealmObject> table = tables.computeIfAbsent(row.getClass(), c -> new ArrayList<>());
        Field key = primaryKey(row.getClass());
        if (key != null) {
            for (int i = 0; i < table.size(); i++) {
                if (Objects.equals(get(key, table.get(i)), get(key, row))) {
                    if (!update) {
                        throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + get(key, row));
                    }
                    table.set(i, row);
                    return row;
                }
            }
        }
        table.add(row);
        return row;
    }

    private static RealmObject copy(RealmObject object) {
        try {
            java.lang.reflect.Constructor<? extends RealmObject> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            RealmObject copy = constructor.newInstance();
            for (Field field : fields(object.getClass())) {
                set(field, copy, get(field, object));
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(object.getClass().getName() + " needs a no-argument constructor", e);
        }
    }

    /** The instance fields of a model class and its superclasses below RealmObject. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object get(Field field, Object row) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object row, Object value) {
        try {
            field.set(row, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
