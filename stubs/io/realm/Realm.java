// Stand-in for Realm's io.realm.Realm: an in-memory store, one per configuration name and shared by the
// whole process, that really stores, upserts by @PrimaryKey, queries and deletes the app's models
// (by reflection on their Java fields). Stored rows are private copies; queries hand out copies.
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    // The committed rows per model class (lists are never changed once committed), the schema kept
    // for migrations, and the open instances.
    static final class Store {
        Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();
        RealmSchema schema = new RealmSchema();
        long version = -1;
        final List<Realm> open = new ArrayList<>();
        final ReentrantLock writeLock = new ReentrantLock();
    }

    private static final Map<String, Store> STORES = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private final Store store;
    private final Thread thread = Thread.currentThread();
    private Map<Class<?>, List<Object>> pending; // this instance's write transaction, published on commit
    private boolean closed;

    private Realm(RealmConfiguration config) {
        store = store(config.name);
        synchronized (store) {
            store.open.add(this);
            // The first open sets the version; later, a higher version runs the migration if one
            // is set and is adopted, while a lower one is accepted silently, unlike real Realm,
            // which rejects a lower schema version.
            if (store.version < 0) {
                store.version = config.schemaVersion;
            } else if (config.schemaVersion > store.version) {
                if (config.migration != null)
                    config.migration.migrate(new DynamicRealm(store.schema), store.version, config.schemaVersion);
                store.version = config.schemaVersion;
            }
        }
    }

    static synchronized Store store(String name) {
        Store s = STORES.get(name);
        if (s == null) STORES.put(name, s = new Store());
        return s;
    }

    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration config;
        synchronized (Realm.class) {
            config = defaultConfiguration;
        }
        if (config == null) throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        // Each call builds a separate instance, where real Realm hands out one reference-counted
        // instance per thread, so here every instance needs its own close.
        return new Realm(config);
    }

    // Empties the store, as deleting the file would.
    public static boolean deleteRealm(RealmConfiguration configuration) {
        // Open instances do not stop this, unlike real Realm, which throws while any is open; it
        // always returns true.
        Store s = store(configuration.name);
        synchronized (s) {
            s.tables = new LinkedHashMap<>();
            s.schema = new RealmSchema();
            s.version = -1;
        }
        return true;
    }

    public static int getGlobalInstanceCount(RealmConfiguration configuration) {
        Store s = store(configuration.name);
        synchronized (s) {
            return s.open.size();
        }
    }

    public static int getLocalInstanceCount(RealmConfiguration configuration) {
        Store s = store(configuration.name);
        int count = 0;
        synchronized (s) {
            for (Realm r : s.open) if (r.thread == Thread.currentThread()) count++;
        }
        return count;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    // Runs the transaction on a private copy of the tables and publishes it when it returns; an
    // exception drops the copy (nothing is written) and is passed on.
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        checkOpen();
        if (pending != null || store.writeLock.isHeldByCurrentThread())
            throw new IllegalStateException("The Realm is already in a write transaction");
        store.writeLock.lock();
        try {
            Map<Class<?>, List<Object>> copy = new LinkedHashMap<>();
            synchronized (store) {
                for (Map.Entry<Class<?>, List<Object>> e : store.tables.entrySet())
                    copy.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
            pending = copy;
            transaction.execute(this);
            synchronized (store) {
                store.tables = pending;
            }
        } finally {
            pending = null;
            store.writeLock.unlock();
        }
    }

    public void insertOrUpdate(RealmObject object) {
        List<Object> table = writable(object.getClass());
        Object row = copy(object);
        Field key = primaryKey(object.getClass());
        for (int i = 0; key != null && i < table.size(); i++) {
            if (Objects.equals(get(key, table.get(i)), get(key, row))) {
                table.set(i, row);
                return;
            }
        }
        table.add(row);
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        for (RealmObject object : objects) insertOrUpdate(object);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        if (realmObject == null || realmObject.realm == null)
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        // Copies the row this object was read from; insertOrUpdate replaces rows rather than
        // changing them, so an update committed after the read is not reflected, unlike real live
        // objects.
        return (E) copy(realmObject.row);
    }

    public void refresh() {
        // Nothing to do, since rows always reads the latest commit, whereas real Realm on a thread
        // without a looper stays on its version until refreshed.
        checkOpen();
    }

    public long getNumberOfActiveVersions() {
        checkOpen();
        // Always 1, as the store keeps no old versions; real Realm reports how many versions are
        // still held.
        return 1;
    }

    @Override
    public void close() {
        if (closed) return;
        closed = true;
        synchronized (store) {
            store.open.remove(this);
        }
    }

    // ---- used by RealmQuery, RealmResults and RealmObject

    // The rows of a class as this instance sees them: its own transaction's, else the last commit.
    List<Object> rows(Class<?> clazz) {
        if (pending != null) return writable(clazz);
        synchronized (store) {
            List<Object> table = store.tables.get(clazz);
            return table == null ? Collections.emptyList() : table;
        }
    }

    void delete(RealmObject managed) {
        List<Object> table = writable(managed.getClass());
        Field key = primaryKey(managed.getClass());
        for (Iterator<Object> it = table.iterator(); it.hasNext(); ) {
            Object row = it.next();
            if (row == managed.row || (key != null && Objects.equals(get(key, row), get(key, managed.row)))) {
                it.remove();
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> E managed(Object row) {
        E object = (E) copy(row);
        object.realm = this;
        object.row = row;
        return object;
    }

    private List<Object> writable(Class<?> clazz) {
        checkOpen();
        if (pending == null)
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        List<Object> table = pending.get(clazz);
        if (table == null) pending.put(clazz, table = new ArrayList<>());
        return table;
    }

    /**
     * Only the closed state is checked: unlike real Realm, an instance may be used or closed from
     * any thread, not just the one that opened it.
     */
    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    // The persisted fields of a model: those declared below RealmObject that are not static,
    // transient or @Ignore.
    static List<Field> fields(Class<?> clazz) {
        List<Field> out = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || f.isAnnotationPresent(Ignore.class))
                    continue;
                f.setAccessible(true);
                out.add(f);
            }
        }
        return out;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) if (f.getName().equals(name)) return f;
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        return null;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // Nulls first; numbers by value whatever their boxed type.
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a == null || b == null) return a == b ? 0 : (a == null ? -1 : 1);
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float)
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    static void sort(List<?> items, Class<?> clazz, String fieldName, Sort order) {
        Field f = field(clazz, fieldName);
        Collections.sort(items, (x, y) -> (order == Sort.DESCENDING ? -1 : 1) * compare(get(f, x), get(f, y)));
    }

    // A new instance of the model holding the persisted fields; linked models are copied too.
    private static Object copy(Object source) {
        try {
            Constructor<?> constructor = source.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            Object target = constructor.newInstance();
            for (Field f : fields(source.getClass())) {
                Object value = f.get(source);
                f.set(target, value instanceof RealmObject ? copy(value) : value);
            }
            return target;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
