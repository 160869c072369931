// Stand-in for Firestore's WriteBatch: writes committed all together or not at all.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Collects writes that commit applies all or none; unlike Firestore, a batch can be committed
 * again.
 */
public class WriteBatch {

    private final List<FirebaseFirestore.Write> writes = new ArrayList<>();

    WriteBatch() {
    }

    public WriteBatch set(DocumentReference ref, Map<String, Object> data) {
        writes.add(new FirebaseFirestore.Write(ref, FirebaseFirestore.Write.SET, data));
        return this;
    }

    public WriteBatch update(DocumentReference ref, Map<String, Object> data) {
        writes.add(new FirebaseFirestore.Write(ref, FirebaseFirestore.Write.UPDATE, data));
        return this;
    }

    public WriteBatch delete(DocumentReference ref) {
        writes.add(new FirebaseFirestore.Write(ref, FirebaseFirestore.Write.DELETE, null));
        return this;
    }

    public Task<Void> commit() {
        return FirebaseFirestore.commit(writes);
    }
}
