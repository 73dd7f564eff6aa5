// Stand-in for the Firebase Realtime Database (not served): a working in-process replacement that
// keeps one tree of values. A reference is a path in the tree; a value listener is told the value
// at its path at once and again after each change at, above or below that path.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private final Map<String, Object> root = new HashMap<>();
    private final List<Object[]> listeners = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, "").child(path);
    }

    @SuppressWarnings("unchecked")
    synchronized Object get(String path) {
        Object node = root;
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
            }
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    void set(String path, Object value) {
        List<Object[]> told = new ArrayList<>();
        synchronized (this) {
            Map<String, Object> node = root;
            String[] keys = path.split("/");
            for (int i = 0; i < keys.length - 1; i++) {
                if (!keys[i].isEmpty()) {
                    if (!(node.get(keys[i]) instanceof Map)) {
                        node.put(keys[i], new HashMap<String, Object>());
                    }
                    node = (Map<String, Object>) node.get(keys[i]);
                }
            }
            String last = keys[keys.length - 1];
            if (last.isEmpty()) {
                // A value that is not a map, written at the root, is dropped and leaves the root
                // empty; Firebase would store it.
                root.clear();
                if (value instanceof Map) {
                    root.putAll((Map<String, Object>) copy(value));
                }
            } else if (value == null) {
                // Parent maps left empty stay, so a read there gives an empty map; Firebase drops
                // empty nodes and gives null.
                node.remove(last);
            } else {
                node.put(last, copy(value));
            }
            for (Object[] listener : listeners) {
                String at = (String) listener[0];
                if (at.equals(path) || (at + "/").startsWith(path + "/") || (path + "/").startsWith(at + "/")) {
                    told.add(listener);
                }
            }
        }
        // Listeners run synchronously on the writing thread, once the lock is released; Firebase
        // delivers events asynchronously on the main thread.
        for (Object[] listener : told) {
            ((ValueEventListener) listener[1]).onDataChange(new DataSnapshot(get((String) listener[0])));
        }
    }

    void listen(String path, ValueEventListener listener) {
        synchronized (this) {
            listeners.add(new Object[]{path, listener});
        }
        listener.onDataChange(new DataSnapshot(get(path)));
    }

    /** Maps become trees of HashMaps, whole numbers Longs, as the database keeps them. */
    private static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        return value;
    }
}
