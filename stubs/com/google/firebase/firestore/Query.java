// Stand-in for Firestore's Query: filters, order, cursors and limit, run over the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each builder call returns a new copy, and run filters, sorts, cuts and limits the in-memory
 * documents afresh on every call; get returns a Task that has already finished.
 */
public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    private static final int EQUAL = 0, ARRAY_CONTAINS = 1, IN = 2;

    final String path;
    private List<Object[]> filters = new ArrayList<>(); // {kind, field, value}
    private List<String> orderFields = new ArrayList<>();
    private List<Direction> orderDirections = new ArrayList<>();
    private Object[] start;
    private Object[] end;
    private long limit = -1;

    Query(String path) {
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(path);
        q.filters = new ArrayList<>(filters);
        q.orderFields = new ArrayList<>(orderFields);
        q.orderDirections = new ArrayList<>(orderDirections);
        q.start = start;
        q.end = end;
        q.limit = limit;
        return q;
    }

    private Query where(int kind, String field, Object value) {
        Query q = copy();
        q.filters.add(new Object[]{kind, field, value});
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(EQUAL, field, value);
    }

    public Query whereArrayContains(String field, Object value) {
        return where(ARRAY_CONTAINS, field, value);
    }

    /**
     * An empty list is accepted and matches nothing, where Firestore rejects it.
     */
    public Query whereIn(String field, List<? extends Object> values) {
        return where(IN, field, values);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        q.orderFields.add(field);
        q.orderDirections.add(direction);
        return q;
    }

    /**
     * Cursor values beyond the number of orderBy fields are ignored here; Firestore rejects them.
     */
    public Query startAt(Object... values) {
        Query q = copy();
        q.start = values;
        return q;
    }

    public Query endAt(Object... values) {
        Query q = copy();
        q.end = values;
        return q;
    }

    /**
     * Zero and negative limits are accepted, and a negative one means no limit, while Firestore
     * requires a positive limit.
     */
    public Query limit(long limit) {
        Query q = copy();
        q.limit = limit;
        return q;
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(run());
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return FirebaseFirestore.watch(null, this, listener);
    }

    QuerySnapshot run() {
        List<DocumentSnapshot> docs = new ArrayList<>();
        for (DocumentSnapshot doc : FirebaseFirestore.documentsIn(path)) {
            if (matches(doc.data)) {
                docs.add(doc);
            }
        }
        docs.sort((a, b) -> {
            int c = compareAt(a.data, b.data, orderFields.size());
            if (c != 0) {
                return c;
            }
            c = a.getId().compareTo(b.getId());
            return !orderDirections.isEmpty() && orderDirections.get(orderDirections.size() - 1) == Direction.DESCENDING ? -c : c;
        });
        if (start != null) {
            docs.removeIf(doc -> compareToCursor(doc.data, start) < 0);
        }
        if (end != null) {
            docs.removeIf(doc -> compareToCursor(doc.data, end) > 0);
        }
        if (limit >= 0 && docs.size() > limit) {
            docs = new ArrayList<>(docs.subList(0, (int) limit));
        }
        return new QuerySnapshot(docs);
    }

    private boolean matches(Map<String, Object> data) {
        for (String field : orderFields) {
            if (!data.containsKey(field)) {
                return false;
            }
        }
        for (Object[] filter : filters) {
            String field = (String) filter[1];
            if (!data.containsKey(field)) {
                return false;
            }
            Object value = data.get(field);
            boolean ok = false;
            switch ((Integer) filter[0]) {
                case EQUAL:
                    ok = FirebaseFirestore.compare(value, filter[2]) == 0;
                    break;
                case ARRAY_CONTAINS:
                    if (value instanceof List) {
                        for (Object element : (List<?>) value) {
                            ok |= FirebaseFirestore.compare(element, filter[2]) == 0;
                        }
                    }
                    break;
                case IN:
                    for (Object candidate : (List<?>) filter[2]) {
                        ok |= FirebaseFirestore.compare(value, candidate) == 0;
                    }
                    break;
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private int compareAt(Map<String, Object> a, Map<String, Object> b, int count) {
        for (int i = 0; i < count; i++) {
            String field = orderFields.get(i);
            int c = FirebaseFirestore.compare(a.get(field), b.get(field));
            if (c != 0) {
                return orderDirections.get(i) == Direction.DESCENDING ? -c : c;
            }
        }
        return 0;
    }

    private int compareToCursor(Map<String, Object> data, Object[] cursor) {
        for (int i = 0; i < cursor.length && i < orderFields.size(); i++) {
            int c = FirebaseFirestore.compare(data.get(orderFields.get(i)), cursor[i]);
            if (c != 0) {
                return orderDirections.get(i) == Direction.DESCENDING ? -c : c;
            }
        }
        return 0;
    }
}
