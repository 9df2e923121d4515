// Stand-in for Firebase Realtime Database's DataSnapshot: a copy of one node of the in-process tree, read back into beans.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** The node as the given type; a bean is made by its no-arg constructor and filled through its setters. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) convert(value, type);
    }

    private static Object convert(Object plain, Class<?> type) {
        if (plain == null) return null;
        if (type == Object.class) return FirebaseDatabase.copy(plain);
        if (type == String.class) return plain instanceof Map ? null : plain.toString();
        if (type == Boolean.class || type == boolean.class)
            return plain instanceof Boolean ? plain : Boolean.valueOf(plain.toString());
        if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
            Number n = plain instanceof Number ? (Number) plain : Double.valueOf(plain.toString());
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
            if (type == float.class || type == Float.class) return n.floatValue();
            throw new IllegalArgumentException("Cannot read a value as " + type.getName());
        }
        if (Map.class.isAssignableFrom(type)) return FirebaseDatabase.copy(plain);
        if (!(plain instanceof Map)) throw new IllegalArgumentException("Cannot read a leaf as " + type.getName());
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) plain).entrySet()) {
                String property = (String) e.getKey();
                Method setter = setter(type, "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1));
                if (setter != null) {
                    setter.invoke(bean, convert(e.getValue(), setter.getParameterTypes()[0]));
                    continue;
                }
                try {
                    Field field = type.getField(property);
                    if (!Modifier.isStatic(field.getModifiers()))
                        field.set(bean, convert(e.getValue(), field.getType()));
                } catch (NoSuchFieldException unknown) {
                    // a stored property the class has no place for is skipped
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot read a value as " + type.getName(), e);
        }
    }

    private static Method setter(Class<?> type, String name) {
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == 1 && !Modifier.isStatic(m.getModifiers()))
                return m;
        }
        return null;
    }
}
