// Stand-in for Firebase Realtime Database: one tree kept in this process, shared by every reference and listener.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    // Inner nodes are TreeMaps (children in key order); a stored bean is a map of its getters' values.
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

    /** Forgets every stored value and listener, as a fresh database would. */
    public synchronized void clear() {
        root.clear();
        listeners.clear();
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

    /** Stores the bean at path and tells each listener above it of the child that is new there. */
    synchronized void setValue(List<String> path, Object value) {
        List<Object[]> told = new ArrayList<>();
        for (Object[] l : listeners) {
            @SuppressWarnings("unchecked") List<String> at = (List<String>) l[0];
            if (at.size() < path.size() && path.subList(0, at.size()).equals(at)
                    && !children(at).containsKey(path.get(at.size())))
                told.add(l);
        }
        TreeMap<String, Object> node = root;
        for (String segment : path.subList(0, path.size() - 1))
            node = asMap(node.computeIfAbsent(segment, k -> new TreeMap<String, Object>()));
        node.put(path.get(path.size() - 1), toPlain(value));
        for (Object[] l : told) {
            @SuppressWarnings("unchecked") List<String> at = (List<String>) l[0];
            String key = path.get(at.size());
            TreeMap<String, Object> children = children(at);
            post((ChildEventListener) l[1], new DataSnapshot(key, children.get(key)), children.lowerKey(key));
        }
    }

    /** Registers the listener and reports the children already there, in key order. */
    synchronized void addChildEventListener(List<String> path, ChildEventListener listener) {
        listeners.add(new Object[]{new ArrayList<>(path), listener});
        String previous = null;
        for (Map.Entry<String, Object> child : children(path).entrySet()) {
            post(listener, new DataSnapshot(child.getKey(), child.getValue()), previous);
            previous = child.getKey();
        }
    }

    synchronized void removeChildEventListener(List<String> path, ChildEventListener listener) {
        listeners.removeIf(l -> l[0].equals(path) && l[1] == listener);
    }

    private synchronized boolean listening(ChildEventListener listener) {
        for (Object[] l : listeners)
            if (l[1] == listener) return true;
        return false;
    }

    /** Listeners are called on the main thread, as the app's screens expect; a listener removed meanwhile is not. */
    private void post(final ChildEventListener listener, final DataSnapshot snapshot, final String previous) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listening(listener)) listener.onChildAdded(snapshot, previous);
            }
        });
    }

    /** The values under the node at path in key order, each a map of a stored bean's properties: the backend stand-in reads the chat rooms so, as the server reads the chat database. */
    public synchronized List<Object> values(String... path) {
        return new ArrayList<>(children(java.util.Arrays.asList(path)).values());
    }

    /** The children of the node at path (empty when it is absent). */
    private TreeMap<String, Object> children(List<String> path) {
        Object node = root;
        for (String segment : path) {
            node = node instanceof TreeMap ? asMap(node).get(segment) : null;
        }
        return node instanceof TreeMap ? asMap(node) : new TreeMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> asMap(Object node) {
        return (TreeMap<String, Object>) node;
    }

    /** A bean as a map of its getters' values; null values are left out. */
    private static TreeMap<String, Object> toPlain(Object bean) {
        TreeMap<String, Object> out = new TreeMap<>();
        try {
            for (Method m : bean.getClass().getMethods()) {
                if (m.getName().startsWith("get") && m.getParameterTypes().length == 0 && m.getDeclaringClass() != Object.class) {
                    Object value = m.invoke(bean);
                    if (value != null) out.put(property(m.getName()), value);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot store " + bean.getClass().getName(), e);
        }
        return out;
    }

    /** The property a getter or setter is for: "getMessageText" is for "messageText". */
    static String property(String method) {
        return Character.toLowerCase(method.charAt(3)) + method.substring(4);
    }
}
