/*
 * Stand-in for the Realm database library (io.realm.Realm): the served library cannot load its
 * native library on this host. Written from the app's callers only: a plain in-process object
 * store. copyToRealm keeps a copy of the object, by its @PrimaryKey field, once the transaction is
 * committed; the store lasts for the app process. Unlike a database it keeps every field of the
 * copy, the @Ignore ones too.
 */
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static Map<Class<?>, Map<Object, RealmObject>> store;

    private List<RealmObject> pending;

    public static void init(Context context) {
        if (store == null) {
            store = new HashMap<>();
        }
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public void beginTransaction() {
        pending = new ArrayList<>();
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        try {
            @SuppressWarnings("unchecked")
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            for (Field field : object.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(copy, field.get(object));
                }
            }
            // Outside a transaction pending is null and this throws NullPointerException; Realm
            // throws IllegalStateException.
            pending.add(copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void commitTransaction() {
        for (RealmObject object : pending) {
            // A later object with the same key replaces the earlier one; Realm's copyToRealm
            // throws RealmPrimaryKeyConstraintException instead.
            store.computeIfAbsent(object.getClass(), c -> new LinkedHashMap<>()).put(primaryKey(object), object);
        }
        pending = null;
    }

    /** Ends this instance; an open transaction is dropped. */
    public void close() {
        pending = null;
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        Map<Object, RealmObject> objects = store.getOrDefault(clazz, new LinkedHashMap<>());
        return new RealmQuery<>((Collection<E>) (Collection<?>) objects.values());
    }

    private static Object primaryKey(RealmObject object) {
        try {
            for (Field field : object.getClass().getDeclaredFields()) {
                if (field.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                    field.setAccessible(true);
                    return field.get(object);
                }
            }
            throw new IllegalArgumentException(object.getClass() + " has no @PrimaryKey field");
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
