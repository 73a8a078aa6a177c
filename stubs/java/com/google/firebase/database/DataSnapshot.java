// Stand-in for Firebase's DataSnapshot: a copy of the value at a path, read as maps or as beans.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private final String path;
    private final Object value;

    DataSnapshot(String path, Object value) {
        this.path = path;
        this.value = value;
    }

    public String getKey() {
        return FirebaseDatabase.keyOf(path);
    }

    public Object getValue() {
        return FirebaseDatabase.copy(value);
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(convert(value, valueType));
    }

    /** Children in key order (push keys sort by time). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        // Keys sort as plain strings here, so "10" comes before "9"; Firebase puts keys that parse
        // as integers first, in numeric order.
        if (value instanceof Map)
            for (Map.Entry<String, Object> e : new TreeMap<>((Map<String, Object>) value).entrySet())
                children.add(new DataSnapshot(path.isEmpty() ? e.getKey() : path + "/" + e.getKey(), e.getValue()));
        return children;
    }

    private static Object convert(Object v, Class<?> type) {
        if (v == null) return null;
        if (type == Long.class || type == long.class) return ((Number) v).longValue();
        if (type == Double.class || type == double.class) return ((Number) v).doubleValue();
        if (type == Integer.class || type == int.class) return ((Number) v).intValue();
        if (type.isPrimitive() || type.isInstance(v)) return FirebaseDatabase.copy(v);
        if (!(v instanceof Map)) throw new DatabaseException("Cannot convert " + v + " to " + type.getName(), null);
        try {
            Object bean = type.getConstructor().newInstance();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                String key = (String) e.getKey();
                String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
                boolean done = false;
                for (Method m : type.getMethods()) {
                    if (m.getName().equals(setter) && m.getParameterTypes().length == 1) {
                        m.invoke(bean, convert(e.getValue(), m.getParameterTypes()[0]));
                        done = true;
                        break;
                    }
                }
                if (!done) {
                    try {
                        Field f = type.getField(key);
                        if (!Modifier.isStatic(f.getModifiers())) f.set(bean, convert(e.getValue(), f.getType()));
                    } catch (NoSuchFieldException ignored) {
                        // Firebase too skips a property with no setter or public field
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Cannot convert to " + type.getName(), e);
        }
    }
}
