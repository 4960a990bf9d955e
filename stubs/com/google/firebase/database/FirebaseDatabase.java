/*
 * Stand-in for the Firebase Realtime Database client, a cloud service that cannot be had here.
 * One in-memory tree per process. As with the real client, listeners and completion listeners are
 * called later on the main thread, never inside the call that adds them or the write that changes
 * the data. Values are null (removes the node), String, Number, Boolean, a Map, or an object stored
 * as the map of its getters (getChatTime -> "chatTime"). A node left with no children is removed.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** Never changed in place: each write copies the nodes along its path, so snapshots stay as taken. */
    private Map<String, Object> root = new TreeMap<>();
    private final List<Map.Entry<String, ValueEventListener>> persistentListeners = new ArrayList<>();
    private long lastPushKey;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    synchronized String nextPushKey() {
        lastPushKey = Math.max(System.currentTimeMillis(), lastPushKey + 1);
        return String.format("-%016x", lastPushKey);
    }

    synchronized void listen(String path, ValueEventListener listener, boolean persistent) {
        if (persistent) {
            persistentListeners.add(new AbstractMap.SimpleEntry<>(path, listener));
        }
        post(path, listener, read(root, path));
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        persistentListeners.remove(new AbstractMap.SimpleEntry<>(path, listener));
    }

    synchronized void write(final DatabaseReference ref, Object value,
                            final DatabaseReference.CompletionListener listener) {
        Map<String, Object> before = root;
        // Keys are not checked. The real client rejects '.', '#', '$', '[' and ']' in paths.
        String[] keys = keys(ref.path);
        Object tree = toTree(value);
        if (keys.length == 0) {
            root = tree instanceof Map ? (Map<String, Object>) tree : new TreeMap<String, Object>();
        } else {
            root = put(root, keys, 0, tree);
        }
        for (Map.Entry<String, ValueEventListener> registration : persistentListeners) {
            String listenerPath = registration.getKey();
            Object now = read(root, listenerPath);
            if (!Objects.equals(read(before, listenerPath), now)) {
                post(listenerPath, registration.getValue(), now);
            }
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(null, ref);
                }
            });
        }
    }

    private static void post(String path, final ValueEventListener listener, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(path.substring(path.lastIndexOf('/') + 1), value);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    private static Object read(Map<String, Object> root, String path) {
        Object node = root.isEmpty() ? null : root;
        for (String key : keys(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    private static String[] keys(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    /** A copy of node with value at keys[i..]; null when nothing is left. */
    private static Map<String, Object> put(Map<String, Object> node, String[] keys, int i, Object value) {
        Map<String, Object> copy = node == null ? new TreeMap<String, Object>() : new TreeMap<>(node);
        Object child = i == keys.length - 1 ? value
                : put(copy.get(keys[i]) instanceof Map ? (Map<String, Object>) copy.get(keys[i]) : null, keys, i + 1, value);
        if (child == null) {
            copy.remove(keys[i]);
        } else {
            copy.put(keys[i], child);
        }
        return copy.isEmpty() && i > 0 ? null : copy;
    }

    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            // Numbers are kept as given, so an Integer reads back as an Integer. The real client
            // returns Long or Double.
            return value;
        }
        Map<String, Object> map = new TreeMap<>();
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    putIfPresent(map, String.valueOf(entry.getKey()), toTree(entry.getValue()));
                }
            } else {
                // Only public get getters count here. The real client also maps public fields and
                // is getters.
                for (Method getter : value.getClass().getMethods()) {
                    String name = getter.getName();
                    if (name.startsWith("get") && name.length() > 3 && getter.getParameterCount() == 0
                            && !name.equals("getClass")) {
                        String key = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                        putIfPresent(map, key, toTree(getter.invoke(value)));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot store " + value, e);
        }
        return map.isEmpty() ? null : map;
    }

    private static void putIfPresent(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
