// Stand-in for Firebase Realtime Database's DataSnapshot: one node of the in-process tree, read back into beans.
package com.google.firebase.database;

import java.lang.reflect.Method;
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

    /** The node as a bean, made by its no-arg constructor and filled through the setters of its stored properties. */
    public <T> T getValue(Class<T> type) {
        try {
            T bean = type.getDeclaredConstructor().newInstance();
            for (Method m : type.getMethods()) {
                if (!m.getName().startsWith("set") || m.getParameterTypes().length != 1) continue;
                Object stored = ((Map<?, ?>) value).get(FirebaseDatabase.property(m.getName()));
                if (stored != null) m.invoke(bean, stored);
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot read a value as " + type.getName(), e);
        }
    }
}
