// Stand-in for Firebase Realtime Database: one tree kept in this process, shared by every reference and listener.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.TreeSet;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    // Inner nodes are TreeMaps (children in key order); leaves are String, Long, Double or Boolean.
    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<Object[]> listeners = new ArrayList<>(); // {List<String> path, ChildEventListener}
    private final Random random = new Random();
    private long lastTime;
    private int sequence;

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    /** Time, then a per-millisecond counter, then random digits: later keys sort after earlier ones. */
    synchronized String newKey() {
        long now = System.currentTimeMillis();
        if (now <= lastTime) {
            sequence++;
        } else {
            lastTime = now;
            sequence = 0;
        }
        StringBuilder key = new StringBuilder();
        appendDigits(key, lastTime, 8);
        appendDigits(key, sequence, 4);
        for (int i = 0; i < 8; i++)
            key.append(DIGITS.charAt(random.nextInt(DIGITS.length())));
        return key.toString();
    }

    private static void appendDigits(StringBuilder out, long value, int width) {
        char[] digits = new char[width];
        for (int i = width - 1; i >= 0; i--) {
            digits[i] = DIGITS.charAt((int) (value % DIGITS.length()));
            value /= DIGITS.length();
        }
        out.append(digits);
    }

    synchronized void setValue(List<String> path, Object value) {
        Object plain = toPlain(value);
        List<Object[]> affected = new ArrayList<>();
        for (Object[] l : listeners) {
            @SuppressWarnings("unchecked") List<String> at = (List<String>) l[0];
            if (isPrefix(at, path) || isPrefix(path, at))
                affected.add(new Object[]{at, l[1], children(at)});
        }
        if (path.isEmpty()) {
            root.clear();
            if (plain instanceof Map) root.putAll(asMap(plain));
        } else if (plain == null) {
            remove(root, path, 0);
        } else {
            TreeMap<String, Object> node = root;
            for (String segment : path.subList(0, path.size() - 1)) {
                Object next = node.get(segment);
                if (!(next instanceof TreeMap)) {
                    next = new TreeMap<String, Object>();
                    node.put(segment, next);
                }
                node = asMap(next);
            }
            node.put(path.get(path.size() - 1), plain);
        }
        for (Object[] a : affected) {
            @SuppressWarnings("unchecked") List<String> at = (List<String>) a[0];
            ChildEventListener listener = (ChildEventListener) a[1];
            TreeMap<String, Object> before = asMap(a[2]);
            TreeMap<String, Object> after = children(at);
            TreeSet<String> keys = new TreeSet<>(before.keySet());
            keys.addAll(after.keySet());
            for (String key : keys) {
                Object was = before.get(key), now = after.get(key);
                String previous = after.lowerKey(key);
                if (was == null)
                    post(listener, 0, new DataSnapshot(key, now), previous);
                else if (now == null)
                    post(listener, 2, new DataSnapshot(key, was), null);
                else if (!was.equals(now))
                    post(listener, 1, new DataSnapshot(key, now), previous);
            }
        }
    }

    /** Registers the listener and reports the children already there, in key order. */
    synchronized void addChildEventListener(List<String> path, ChildEventListener listener) {
        listeners.add(new Object[]{new ArrayList<>(path), listener});
        String previous = null;
        for (Map.Entry<String, Object> child : children(path).entrySet()) {
            post(listener, 0, new DataSnapshot(child.getKey(), child.getValue()), previous);
            previous = child.getKey();
        }
    }

    /** Listeners are called on the main thread, as the app's screens expect. */
    private static void post(final ChildEventListener listener, final int kind, final DataSnapshot snapshot, final String previous) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (kind == 0) listener.onChildAdded(snapshot, previous);
                else if (kind == 1) listener.onChildChanged(snapshot, previous);
                else listener.onChildRemoved(snapshot);
            }
        });
    }

    private static boolean remove(TreeMap<String, Object> node, List<String> path, int index) {
        String segment = path.get(index);
        if (index == path.size() - 1) {
            node.remove(segment);
        } else if (node.get(segment) instanceof TreeMap && remove(asMap(node.get(segment)), path, index + 1)) {
            node.remove(segment); // no empty nodes are kept
        }
        return node.isEmpty();
    }

    /** A deep copy of the children of the node at path (empty when it is a leaf or absent). */
    private TreeMap<String, Object> children(List<String> path) {
        Object node = root;
        for (String segment : path) {
            node = node instanceof TreeMap ? asMap(node).get(segment) : null;
        }
        return node instanceof TreeMap ? asMap(copy(node)) : new TreeMap<String, Object>();
    }

    static Object copy(Object plain) {
        if (!(plain instanceof TreeMap)) return plain;
        TreeMap<String, Object> out = new TreeMap<>();
        for (Map.Entry<String, Object> e : asMap(plain).entrySet()) out.put(e.getKey(), copy(e.getValue()));
        return out;
    }

    @SuppressWarnings("unchecked")
    static TreeMap<String, Object> asMap(Object node) {
        return (TreeMap<String, Object>) node;
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    /** Turns a value into tree form: a bean becomes a map of its getters' values; nulls and empty maps are dropped. */
    static Object toPlain(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Character || value instanceof Enum) return value.toString();
        TreeMap<String, Object> out = new TreeMap<>();
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                    putPlain(out, String.valueOf(e.getKey()), e.getValue());
            } else {
                for (Method m : value.getClass().getMethods()) {
                    if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                            || m.getDeclaringClass() == Object.class) continue;
                    String name = m.getName();
                    if (name.startsWith("get") && name.length() > 3)
                        putPlain(out, property(name.substring(3)), m.invoke(value));
                    else if (name.startsWith("is") && name.length() > 2 && m.getReturnType() == boolean.class)
                        putPlain(out, property(name.substring(2)), m.invoke(value));
                }
                for (Field f : value.getClass().getFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()))
                        putPlain(out, f.getName(), f.get(value));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot store " + value.getClass().getName(), e);
        }
        return out.isEmpty() ? null : out;
    }

    private static void putPlain(TreeMap<String, Object> out, String key, Object value) {
        Object plain = toPlain(value);
        if (plain != null) out.put(key, plain);
    }

    static String property(String suffix) {
        return Character.toLowerCase(suffix.charAt(0)) + suffix.substring(1);
    }
}
