// Stand-in for Firebase Realtime Database's FirebaseDatabase: one process-wide tree of values in memory.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    /** Children sort as the real database does: integer keys first, by value, then the rest. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        boolean ia = isIndex(a);
        boolean ib = isIndex(b);
        if (ia && ib) {
            return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        }
        if (ia != ib) {
            return ia ? -1 : 1;
        }
        return a.compareTo(b);
    };

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** Empties the tree and drops every listener (for tests). */
    public static void resetAll() {
        // The public FirebaseDatabase class has no resetAll method.
        synchronized (INSTANCE) {
            INSTANCE.root = null;
            INSTANCE.registrations.clear();
        }
    }

    static boolean isIndex(String key) {
        // Here a key counts as an integer only with up to nine digits; Firebase treats any 32-bit
        // integer key as one, so a key such as 1000000000 sorts differently.
        return key.matches("0|-?[1-9]\\d{0,8}");
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Writes a normalized value (null removes) and tells each listener whose value changed. */
    synchronized void write(List<String> path, Object value) {
        List<Object> before = new ArrayList<>();
        for (Registration r : registrations) {
            before.add(read(r.path));
        }
        root = put(root, path, 0, value);
        for (int i = 0; i < registrations.size(); i++) {
            Object after = read(registrations.get(i).path);
            if (!Objects.equals(before.get(i), after)) {
                deliver(registrations.get(i), after, false);
            }
        }
    }

    /** Copy on write: stored maps are never changed after they are placed, so snapshots can share them. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            map.putAll((Map<String, Object>) node);
        }
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    synchronized void listen(List<String> path, ValueEventListener listener, boolean once) {
        Registration r = new Registration(path, listener);
        if (!once) {
            registrations.add(r);
        }
        deliver(r, read(path), once);
    }

    synchronized void unlisten(List<String> path, ValueEventListener listener) {
        registrations.removeIf(r -> r.listener == listener && r.path.equals(path));
    }

    private synchronized boolean isListening(Registration r) {
        return registrations.contains(r);
    }

    /**
     * The stub never calls onCancelled; Firebase calls it when a listener is refused, for example
     * by security rules.
     */
    private void deliver(Registration r, Object value, boolean once) {
        String key = r.path.isEmpty() ? null : r.path.get(r.path.size() - 1);
        DataSnapshot snapshot = new DataSnapshot(key, value);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (once || isListening(r)) {
                r.listener.onDataChange(snapshot);
            }
        });
    }

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
