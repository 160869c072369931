// Stand-in for Firestore's Transaction: reads the store and collects writes applied together when the function returns.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects writes that runTransaction applies together; get reads the store directly and, unlike
 * Firestore, may come after writes.
 */
public class Transaction {

    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    final List<FirebaseFirestore.Write> writes = new ArrayList<>();

    Transaction() {
    }

    public DocumentSnapshot get(DocumentReference ref) throws FirebaseFirestoreException {
        return FirebaseFirestore.snapshot(ref);
    }

    public Transaction set(DocumentReference ref, Map<String, Object> data) {
        writes.add(new FirebaseFirestore.Write(ref, FirebaseFirestore.Write.SET, data));
        return this;
    }

    public Transaction update(DocumentReference ref, String field, Object value) {
        Map<String, Object> data = new HashMap<>();
        data.put(field, value);
        writes.add(new FirebaseFirestore.Write(ref, FirebaseFirestore.Write.UPDATE, data));
        return this;
    }
}
