// Stand-in for Firestore's FirebaseFirestore: a working in-memory database for the life of the process.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Keeps every document in one static map for the life of the process, applies batch and
 * transaction writes all or none under one lock, and reruns the snapshot listeners a write
 * touches. Unlike Firestore, each Task returned here is already complete when the call returns.
 */
public class FirebaseFirestore {

    static final Object LOCK = new Object();
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    // document path ("Togo/Users/UsersCollection/uid") -> its fields
    private static final Map<String, Map<String, Object>> DOCS = new TreeMap<>();
    private static final List<Watch> WATCHES = new ArrayList<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    // For tests: empties the whole store and drops every snapshot listener.
    public static void resetAll() {
        synchronized (LOCK) {
            for (Watch watch : WATCHES) {
                watch.active = false;
            }
            WATCHES.clear();
            DOCS.clear();
        }
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(path);
    }

    public WriteBatch batch() {
        return new WriteBatch();
    }

    /**
     * Runs the function once, on the calling thread and holding the lock; Firestore instead runs
     * it in the background and may retry it.
     */
    public <T> Task<T> runTransaction(Transaction.Function<T> function) {
        synchronized (LOCK) {
            try {
                Transaction transaction = new Transaction();
                T result = function.apply(transaction);
                apply(transaction.writes);
                return Tasks.forResult(result);
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }
    }

    // ---- the store ----

    static final class Write {
        static final int SET = 0, UPDATE = 1, DELETE = 2;
        final String path;
        final int kind;
        final Map<String, Object> data;

        Write(DocumentReference ref, int kind, Map<String, Object> data) {
            this.path = ref.path;
            this.kind = kind;
            this.data = new LinkedHashMap<>();
            if (data != null) {
                for (Map.Entry<String, Object> e : data.entrySet()) {
                    Object value = e.getValue();
                    if (value instanceof FieldValue) {
                        if (kind == SET && ((FieldValue) value).kind == FieldValue.Kind.DELETE) {
                            throw new IllegalArgumentException("FieldValue.delete() can only be used with update()");
                        }
                        this.data.put(e.getKey(), value);
                    } else {
                        this.data.put(e.getKey(), normalize(value));
                    }
                }
            }
        }
    }

    static Task<Void> commit(List<Write> writes) {
        try {
            apply(writes);
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }

    /** Applies all the writes or, when one update finds no document, none of them. */
    static void apply(List<Write> writes) throws FirebaseFirestoreException {
        synchronized (LOCK) {
            Map<String, Map<String, Object>> staged = new LinkedHashMap<>();
            for (Write write : writes) {
                Map<String, Object> current = staged.containsKey(write.path) ? staged.get(write.path) : DOCS.get(write.path);
                Map<String, Object> next = null;
                if (write.kind == Write.UPDATE && current == null) {
                    throw new FirebaseFirestoreException("NOT_FOUND: No document to update: " + write.path);
                }
                if (write.kind != Write.DELETE) {
                    next = write.kind == Write.SET ? new LinkedHashMap<>() : new LinkedHashMap<>(current);
                    for (Map.Entry<String, Object> e : write.data.entrySet()) {
                        // Update keys are stored as given, so a dotted key is not split into a
                        // nested field path as Firestore does.
                        setField(next, e.getKey(), e.getValue());
                    }
                }
                staged.put(write.path, next);
            }
            for (Map.Entry<String, Map<String, Object>> e : staged.entrySet()) {
                if (e.getValue() == null) {
                    DOCS.remove(e.getKey());
                } else {
                    DOCS.put(e.getKey(), e.getValue());
                }
            }
            for (Watch watch : new ArrayList<>(WATCHES)) {
                if (watch.touchedBy(staged.keySet())) {
                    watch.refresh();
                }
            }
        }
    }

    private static void setField(Map<String, Object> fields, String key, Object value) {
        if (!(value instanceof FieldValue)) {
            fields.put(key, value);
            return;
        }
        FieldValue fieldValue = (FieldValue) value;
        switch (fieldValue.kind) {
            case SERVER_TIMESTAMP:
                // The local clock's time is stored at once, where Firestore takes the server's
                // time.
                fields.put(key, new Date());
                break;
            case DELETE:
                fields.remove(key);
                break;
            case ARRAY_UNION:
                Object old = fields.get(key);
                List<Object> list = old instanceof List ? new ArrayList<>((List<?>) old) : new ArrayList<>();
                for (Object element : fieldValue.elements) {
                    Object n = normalize(element);
                    boolean present = false;
                    for (Object o : list) {
                        present |= compare(o, n) == 0;
                    }
                    if (!present) {
                        list.add(n);
                    }
                }
                fields.put(key, list);
                break;
        }
    }

    static DocumentSnapshot snapshot(DocumentReference ref) {
        synchronized (LOCK) {
            Map<String, Object> data = DOCS.get(ref.path);
            return new DocumentSnapshot(ref, data == null ? null : copy(data));
        }
    }

    /** Snapshots of every document directly in the collection at the given path. */
    static List<DocumentSnapshot> documentsIn(String collectionPath) {
        List<DocumentSnapshot> result = new ArrayList<>();
        synchronized (LOCK) {
            for (Map.Entry<String, Map<String, Object>> e : DOCS.entrySet()) {
                if (parentOf(e.getKey()).equals(collectionPath)) {
                    result.add(new DocumentSnapshot(new DocumentReference(e.getKey()), copy(e.getValue())));
                }
            }
        }
        return result;
    }

    private static String parentOf(String path) {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash);
    }

    // ---- snapshot listeners ----

    static ListenerRegistration watch(String docPath, Query query, EventListener<?> listener) {
        Watch watch = new Watch(docPath, query, listener);
        synchronized (LOCK) {
            WATCHES.add(watch);
            watch.refresh();
        }
        return watch;
    }

    private static final class Watch implements ListenerRegistration {
        final String docPath;
        final Query query;
        final EventListener<Object> listener;
        volatile boolean active = true;
        boolean fired;
        Object last;

        @SuppressWarnings("unchecked")
        Watch(String docPath, Query query, EventListener<?> listener) {
            this.docPath = docPath;
            this.query = query;
            this.listener = (EventListener<Object>) listener;
        }

        boolean touchedBy(Collection<String> paths) {
            for (String path : paths) {
                if (docPath != null ? docPath.equals(path) : parentOf(path).equals(query.path)) {
                    return true;
                }
            }
            return false;
        }

        /** Delivers a new snapshot on the main looper when it differs from the last one delivered. */
        void refresh() {
            Object value;
            Object key;
            if (docPath != null) {
                DocumentSnapshot snapshot = snapshot(new DocumentReference(docPath));
                value = snapshot;
                key = snapshot.data;
            } else {
                QuerySnapshot snapshot = query.run();
                List<Object> parts = new ArrayList<>();
                for (DocumentSnapshot doc : snapshot.getDocuments()) {
                    parts.add(doc.ref.path);
                    parts.add(doc.data);
                }
                value = snapshot;
                key = parts;
            }
            if (fired && Objects.equals(key, last)) {
                return;
            }
            fired = true;
            last = key;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (active) {
                    // The error argument is always null here, so a listener never receives a
                    // failure.
                    listener.onEvent(value, null);
                }
            });
        }

        @Override
        public void remove() {
            active = false;
            synchronized (LOCK) {
                WATCHES.remove(this);
            }
        }
    }

    // ---- values ----

    /** The stored form of a value: Long for integral numbers, Double for the others, copied lists, maps and dates. */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) value) {
                list.add(normalize(o));
            }
            return list;
        }
        if (value instanceof Map) {
            return copy((Map<?, ?>) value);
        }
        if (value instanceof FieldValue && ((FieldValue) value).kind == FieldValue.Kind.SERVER_TIMESTAMP) {
            return new Date();
        }
        // Custom objects and Firestore types such as GeoPoint or Blob are rejected here, though
        // Firestore accepts them.
        throw new IllegalArgumentException("Unsupported value type: " + value.getClass().getName());
    }

    static Map<String, Object> copy(Map<?, ?> map) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            result.put((String) e.getKey(), normalize(e.getValue()));
        }
        return result;
    }

    /** Firestore's value order: null, booleans, numbers, dates, strings, lists, maps. */
    static int compare(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        switch (ra) {
            case 0:
                return 0;
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                if (a instanceof Long && b instanceof Long) {
                    return Long.compare((Long) a, (Long) b);
                }
                // Double.compare puts NaN after every number, whereas Firestore sorts NaN before
                // all other numbers.
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return ((Date) a).compareTo((Date) b);
            case 4:
                return compareStrings((String) a, (String) b);
            case 5:
                List<?> la = (List<?>) a;
                List<?> lb = (List<?>) b;
                for (int i = 0; i < la.size() && i < lb.size(); i++) {
                    int c = compare(la.get(i), lb.get(i));
                    if (c != 0) {
                        return c;
                    }
                }
                return Integer.compare(la.size(), lb.size());
            default:
                // Maps and any other value are ordered by their toString text, not field by field
                // as Firestore orders maps.
                return a.equals(b) ? 0 : compareStrings(a.toString(), b.toString());
        }
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof Date) return 3;
        if (value instanceof String) return 4;
        if (value instanceof List) return 5;
        return 6;
    }

    // by code point, which is the UTF-8 byte order Firestore uses
    private static int compareStrings(String a, String b) {
        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length()) {
            int ca = a.codePointAt(i);
            int cb = b.codePointAt(j);
            if (ca != cb) {
                return Integer.compare(ca, cb);
            }
            i += Character.charCount(ca);
            j += Character.charCount(cb);
        }
        return Integer.compare(a.length() - i, b.length() - j);
    }
}
