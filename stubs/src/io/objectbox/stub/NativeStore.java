/*
 * Stand-in for the store inside ObjectBox's JNI library, which no served package holds for Linux
 * arm64. stubs/native/objectbox-jni-linux-arm64 forwards each native method of io.objectbox.BoxStore,
 * Transaction and Cursor that the app reaches to the method here of the same signature. It keeps one
 * table per entity of the model (rows by id, values by property id), gives ids like ObjectBox (a put
 * with id 0 takes the next id of the entity's sequence, which starts after the highest stored id
 * when the store opens and is not rolled back by an abort), isolates transactions (a reader sees the
 * last commit, one writer at a time works on its own copy) and writes the tables to a file in the
 * store's directory on each commit, so a reopened store sees its data.
 */
package io.objectbox.stub;

import io.objectbox.BoxStore;
import io.objectbox.config.FlatStoreOptions;
import io.objectbox.exception.DbException;
import io.objectbox.model.Model;
import io.objectbox.model.ModelEntity;
import io.objectbox.model.ModelProperty;
import io.objectbox.model.PropertyFlags;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Maps each long handle that ObjectBox's Java classes hold to a Store, Tx or Cur object in one
 * shared map. A put arrives as one or more cursorCollect calls: a call flagged PUT_FIRST clears
 * the values collected so far, and the call flagged PUT_COMPLETE writes them as a row. A read
 * turns a row back into an object by reflection, through the constructor and fields that
 * storeRegisterEntityClass bound. ObjectBox instead fills and reads objects through generated
 * cursor code.
 */
public final class NativeStore {
    private static final String FILE_NAME = "stand-in-data.bin";
    private static final int PUT_FIRST = 1;
    private static final int PUT_COMPLETE = 2;

    /** Handles given to ObjectBox's Java classes: stores, transactions and cursors. */
    private static final Map<Long, Object> handles = new ConcurrentHashMap<>();
    private static final AtomicLong lastHandle = new AtomicLong();

    private NativeStore() {
    }

    /** An entity of the model, bound to its class by registration. */
    private static final class Entity {
        final int id;
        int idProperty;
        long lastId;
        final Map<String, Integer> propertyIds = new LinkedHashMap<>();
        Constructor<?> constructor;
        final Map<Integer, Field> fields = new LinkedHashMap<>();

        Entity(int id) {
            this.id = id;
        }

        Object build(long key, Map<Integer, Object> row) throws ReflectiveOperationException {
            Object object = constructor.newInstance();
            for (Map.Entry<Integer, Field> e : fields.entrySet()) {
                Field field = e.getValue();
                Object value = e.getKey() == idProperty ? (Object) key : row.get(e.getKey());
                field.set(object, convert(value, field));
            }
            return object;
        }
    }

    private static final class Store {
        final File file;
        final Map<String, Entity> entities = new HashMap<>();
        final Semaphore writer = new Semaphore(1);
        /** The committed tables: per entity id its rows, id to values by property id. */
        volatile Map<Integer, TreeMap<Long, Map<Integer, Object>>> committed;

        Store(File file) {
            this.file = file;
        }
    }

    private static final class Tx {
        final Store store;
        final boolean write;
        Thread owner = Thread.currentThread();
        Map<Integer, TreeMap<Long, Map<Integer, Object>>> tables;
        final Set<Integer> changed = new HashSet<>();
        boolean active = true;
        boolean recycled;
        boolean holdsWriter;

        Tx(Store store, boolean write) {
            this.store = store;
            this.write = write;
            tables = write ? new HashMap<>(store.committed) : store.committed;
        }

        /** The rows of an entity; a writer copies them before its first change. */
        TreeMap<Long, Map<Integer, Object>> table(Entity entity, boolean forWrite) {
            if (forWrite && !write) throw new IllegalStateException("A read transaction cannot write");
            if (forWrite && changed.add(entity.id)) {
                tables.put(entity.id, new TreeMap<>(tables.get(entity.id)));
            }
            return tables.get(entity.id);
        }

        void releaseWriter() {
            if (holdsWriter) {
                holdsWriter = false;
                store.writer.release();
            }
        }
    }

    private static final class Cur {
        final Tx tx;
        final Entity entity;
        final Map<Integer, Object> pending = new HashMap<>();
        Long position;

        Cur(Tx tx, Entity entity) {
            this.tx = tx;
            this.entity = entity;
        }

        Object entityAt(Map.Entry<Long, Map<Integer, Object>> row) {
            if (row == null) return null;
            position = row.getKey();
            try {
                return entity.build(row.getKey(), row.getValue());
            } catch (ReflectiveOperationException e) {
                throw new DbException("Could not build " + entity.constructor.getDeclaringClass().getName(), e);
            }
        }

        Cur collect(int flags, Object... idsAndValues) {
            if ((flags & PUT_FIRST) != 0) pending.clear();
            for (int i = 0; i < idsAndValues.length; i += 2) {
                int propertyId = (Integer) idsAndValues[i];
                if (propertyId != 0) pending.put(propertyId, idsAndValues[i + 1]);
            }
            return this;
        }

        /** Writes the collected values on the last call of a put and returns the entity's id. */
        long finish(long key, int flags) {
            if ((flags & PUT_COMPLETE) == 0) return 0;
            if (key == 0) {
                key = ++entity.lastId;
            } else if (key > entity.lastId) {
                throw new IllegalArgumentException("ID " + key + " is not below the next ID " + (entity.lastId + 1)
                        + " of " + entity.constructor.getDeclaringClass().getSimpleName() + ": put new objects with ID 0");
            }
            tx.table(entity, true).put(key, new HashMap<>(pending));
            pending.clear();
            return key;
        }
    }

    private static long register(Object object) {
        long handle = lastHandle.incrementAndGet();
        handles.put(handle, object);
        return handle;
    }

    private static Object object(long handle) {
        Object object = handles.get(handle);
        if (object == null) throw new IllegalStateException("Unknown native handle " + handle);
        return object;
    }

    private static Store store(long handle) {
        return (Store) object(handle);
    }

    private static Tx tx(long handle) {
        return (Tx) object(handle);
    }

    private static Cur cursor(long handle) {
        return (Cur) object(handle);
    }

    /**
     * Only String, long, int, double and float fields are converted, and any other field type
     * throws DbException. ObjectBox also stores boolean, byte array and Date properties.
     */
    private static Object convert(Object value, Field field) {
        Class<?> type = field.getType();
        if (type == String.class) return value;
        if (value == null && !type.isPrimitive()) return null;
        Number number = value == null ? 0 : (Number) value;
        if (type == long.class || type == Long.class) return number.longValue();
        if (type == int.class || type == Integer.class) return number.intValue();
        if (type == double.class || type == Double.class) return number.doubleValue();
        if (type == float.class || type == Float.class) return number.floatValue();
        throw new DbException("Unsupported type " + type.getName() + " of " + field);
    }

    @SuppressWarnings("unchecked")
    private static Map<Integer, TreeMap<Long, Map<Integer, Object>>> load(File file) {
        if (!file.exists()) return new HashMap<>();
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (Map<Integer, TreeMap<Long, Map<Integer, Object>>>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new DbException("Could not read " + file, e);
        }
    }

    private static void save(File file, Map<Integer, TreeMap<Long, Map<Integer, Object>>> tables) {
        File temp = new File(file.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp))) {
            out.writeObject(tables);
        } catch (IOException e) {
            throw new DbException("Could not write " + temp, e);
        }
        if (!temp.renameTo(file)) throw new DbException("Could not replace " + file);
    }

    // BoxStore

    public static String storeGetVersion() {
        return BoxStore.getVersion();
    }

    public static long storeCreate(byte[] options, byte[] modelBytes) {
        String directory = FlatStoreOptions.getRootAsFlatStoreOptions(ByteBuffer.wrap(options)).directoryPath();
        Store store = new Store(new File(directory, FILE_NAME));
        Model model = Model.getRootAsModel(ByteBuffer.wrap(modelBytes));
        Map<Integer, TreeMap<Long, Map<Integer, Object>>> tables = load(store.file);
        for (int i = 0; i < model.entitiesLength(); i++) {
            ModelEntity modelEntity = model.entities(i);
            Entity entity = new Entity((int) modelEntity.id().id());
            for (int p = 0; p < modelEntity.propertiesLength(); p++) {
                ModelProperty property = modelEntity.properties(p);
                entity.propertyIds.put(property.name(), (int) property.id().id());
                // Of the property flags, only ID is read here, so unique and index settings in the
                // model are not kept. ObjectBox enforces unique properties on put.
                if ((property.flags() & PropertyFlags.ID) != 0) entity.idProperty = (int) property.id().id();
            }
            store.entities.put(modelEntity.name(), entity);
            TreeMap<Long, Map<Integer, Object>> rows = tables.computeIfAbsent(entity.id, id -> new TreeMap<>());
            entity.lastId = rows.isEmpty() ? 0 : rows.lastKey();
        }
        store.committed = tables;
        return register(store);
    }

    private static Entity entity(Store store, String name) {
        Entity entity = store.entities.get(name);
        if (entity == null) throw new DbException("Entity " + name + " is not in the model");
        return entity;
    }

    /** Binds the entity to its class: the no-argument constructor and a field per property name. */
    public static int storeRegisterEntityClass(long store, String name, Class<?> type) {
        Entity entity = entity(store(store), name);
        try {
            entity.constructor = type.getDeclaredConstructor();
            entity.constructor.setAccessible(true);
            for (Map.Entry<String, Integer> property : entity.propertyIds.entrySet()) {
                Field field = type.getDeclaredField(property.getKey());
                field.setAccessible(true);
                entity.fields.put(property.getValue(), field);
            }
        } catch (ReflectiveOperationException e) {
            throw new DbException("Entity " + name + " does not match " + type.getName(), e);
        }
        return entity.id;
    }

    public static long storeBeginTx(long store) {
        Store s = store(store);
        s.writer.acquireUninterruptibly();
        Tx tx = new Tx(s, true);
        tx.holdsWriter = true;
        return register(tx);
    }

    public static long storeBeginReadTx(long store) {
        return register(new Tx(store(store), false));
    }

    /** Closes the store: forgets it and every transaction and cursor of it. */
    public static void storeDelete(long store) {
        // The store is not flushed or closed here; it is only dropped, and data not yet committed
        // is lost with it.
        Store s = store(store);
        handles.values().removeIf(o -> o == s || o instanceof Tx && ((Tx) o).store == s
                || o instanceof Cur && ((Cur) o).tx.store == s);
    }

    // Transaction

    public static boolean txIsReadOnly(long tx) {
        return !tx(tx).write;
    }

    public static long txCreateCursor(long tx, String name, Class<?> type) {
        Tx t = tx(tx);
        return register(new Cur(t, entity(t.store, name)));
    }

    /** Makes the writer's tables the committed state and returns the ids of the entities it changed. */
    public static int[] txCommit(long tx) {
        Tx t = tx(tx);
        if (!t.write) throw new IllegalStateException("A read transaction cannot commit");
        if (!t.changed.isEmpty()) save(t.store.file, t.tables);
        t.store.committed = t.tables;
        t.active = false;
        t.releaseWriter();
        return t.changed.stream().mapToInt(Integer::intValue).toArray();
    }

    public static void txAbort(long tx) {
        Tx t = tx(tx);
        t.active = false;
        t.releaseWriter();
    }

    public static void txDestroy(long tx) {
        tx(tx).releaseWriter();
        handles.remove(tx);
    }

    /** A reader is kept for reuse: it stops until renew() starts it again on the latest commit. */
    public static void txRecycle(long tx) {
        Tx t = tx(tx);
        t.active = false;
        t.recycled = true;
    }

    public static void txRenew(long tx) {
        Tx t = tx(tx);
        t.tables = t.store.committed;
        t.owner = Thread.currentThread();
        t.active = true;
        t.recycled = false;
    }

    public static boolean txIsActive(long tx) {
        return tx(tx).active;
    }

    public static boolean txIsRecycled(long tx) {
        return tx(tx).recycled;
    }

    public static boolean txIsOwnerThread(long tx) {
        return tx(tx).owner == Thread.currentThread();
    }

    // Cursor

    /** The store reaches entities only for their relations, which no entity here has. */
    public static void cursorSetBoxStoreForEntities(long cursor, Object boxStore) {
    }

    public static int cursorPropertyId(long cursor, String name) {
        Integer id = cursor(cursor).entity.propertyIds.get(name);
        return id == null ? 0 : id;
    }

    public static void cursorDestroy(long cursor) {
        handles.remove(cursor);
    }

    public static long cursorRenew(long cursor) {
        cursor(cursor).position = null;
        return cursor;
    }

    public static Object cursorGetEntity(long cursor, long key) {
        Cur c = cursor(cursor);
        Map<Integer, Object> row = c.tx.table(c.entity, false).get(key);
        return row == null ? null : c.entityAt(new AbstractMap.SimpleImmutableEntry<>(key, row));
    }

    public static Object cursorFirstEntity(long cursor) {
        Cur c = cursor(cursor);
        return c.entityAt(c.tx.table(c.entity, false).firstEntry());
    }

    public static Object cursorNextEntity(long cursor) {
        Cur c = cursor(cursor);
        TreeMap<Long, Map<Integer, Object>> table = c.tx.table(c.entity, false);
        return c.entityAt(c.position == null ? table.firstEntry() : table.higherEntry(c.position));
    }

    public static long cursorCount(long cursor, long maxCount) {
        Cur c = cursor(cursor);
        long count = c.tx.table(c.entity, false).size();
        return maxCount > 0 ? Math.min(count, maxCount) : count;
    }

    public static boolean cursorDeleteEntity(long cursor, long key) {
        Cur c = cursor(cursor);
        return c.tx.table(c.entity, true).remove(key) != null;
    }

    public static void cursorDeleteAll(long cursor) {
        Cur c = cursor(cursor);
        c.tx.table(c.entity, true).clear();
    }

    public static long cursorCollect400000(long cursor, long key, int flags, int i1, String s1, int i2, String s2,
                                           int i3, String s3, int i4, String s4) {
        return cursor(cursor).collect(flags, i1, s1, i2, s2, i3, s3, i4, s4).finish(key, flags);
    }

    public static long cursorCollect313311(long cursor, long key, int flags, int i1, String s1, int i2, String s2,
                                           int i3, String s3, int i4, byte[] b4, int i5, long l5, int i6, long l6,
                                           int i7, long l7, int i8, int n8, int i9, int n9, int i10, int n10,
                                           int i11, float f11, int i12, double d12) {
        return cursor(cursor).collect(flags, i1, s1, i2, s2, i3, s3, i4, b4, i5, l5, i6, l6, i7, l7, i8, n8, i9, n9,
                i10, n10, i11, f11, i12, d12).finish(key, flags);
    }

    public static long cursorCollect002033(long cursor, long key, int flags, int i1, long l1, int i2, long l2,
                                           int i3, float f3, int i4, float f4, int i5, float f5, int i6, double d6,
                                           int i7, double d7, int i8, double d8) {
        return cursor(cursor).collect(flags, i1, l1, i2, l2, i3, f3, i4, f4, i5, f5, i6, d6, i7, d7, i8, d8)
                .finish(key, flags);
    }

    public static long cursorCollect004000(long cursor, long key, int flags, int i1, long l1, int i2, long l2,
                                           int i3, long l3, int i4, long l4) {
        return cursor(cursor).collect(flags, i1, l1, i2, l2, i3, l3, i4, l4).finish(key, flags);
    }
}
