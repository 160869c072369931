// Stand-in for Firebase Realtime Database's DatabaseReference: a path into FirebaseDatabase's in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class DatabaseReference {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long pushCounter = new Random().nextLong() >>> 2;

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** A child with a new key: 8 characters of time, then 12 of a counter, so keys sort in creation order. */
    public DatabaseReference push() {
        long time = System.currentTimeMillis();
        long count;
        synchronized (DatabaseReference.class) {
            count = pushCounter++;
        }
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (time & 63));
            time >>>= 6;
        }
        // The last twelve characters come from one process-wide counter; Firebase draws them at
        // random for each new millisecond and only increments them within the same millisecond.
        for (int i = 19; i >= 8; i--) {
            key[i] = PUSH_CHARS.charAt((int) (count & 63));
            count >>>= 6;
        }
        return child(new String(key));
    }

    public Task<Void> setValue(Object value) {
        // The stub writes at once and returns a task that has already completed; Firebase
        // completes the task only after the server accepts the write.
        database.write(path, normalize(value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(path, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    /** Turns what the app writes into stored form: String, Boolean, Long, Double or a sorted map (lists by index); null if empty. */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Character || value instanceof Enum) {
            // The stub stores an enum by toString; Firebase stores the constant's name, so an enum
            // that overrides toString is stored differently.
            return value.toString();
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9e18 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> map = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                putNormalized(map, String.valueOf(e.getKey()), e.getValue());
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) {
                putNormalized(map, String.valueOf(i++), item);
            }
        } else {
            for (Map.Entry<String, Object> e : beanToMap(value).entrySet()) {
                putNormalized(map, e.getKey(), e.getValue());
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putNormalized(Map<String, Object> map, String key, Object value) {
        Object stored = normalize(value);
        if (stored != null) {
            map.put(key, stored);
        }
    }

    /** A bean's properties: its public getters (getX, isX) and public fields. */
    private static Map<String, Object> beanToMap(Object bean) {
        Map<String, Object> map = new HashMap<>();
        try {
            for (Method m : bean.getClass().getMethods()) {
                String name = m.getName();
                if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0
                        || m.getDeclaringClass() == Object.class) {
                    continue;
                }
                String property = null;
                if (name.startsWith("get") && name.length() > 3) {
                    property = name.substring(3);
                } else if (name.startsWith("is") && name.length() > 2 && m.getReturnType() == boolean.class) {
                    property = name.substring(2);
                }
                if (property != null) {
                    map.put(Character.toLowerCase(property.charAt(0)) + property.substring(1), m.invoke(bean));
                }
            }
            for (Field f : bean.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    map.put(f.getName(), f.get(bean));
                }
            }
        } catch (ReflectiveOperationException e) {
            // The stub throws a plain RuntimeException here; Firebase throws a DatabaseException.
            throw new RuntimeException("Could not read " + bean.getClass().getName(), e);
        }
        return map;
    }
}
