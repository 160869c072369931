// Stand-in for Firestore's DocumentReference: a document path in the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        // The stub answers at once from memory; Firebase reads from the server or the cache and
        // completes the task later.
        return Tasks.forResult(FirebaseFirestore.snapshot(this));
    }

    public Task<Void> set(Map<String, Object> data) {
        return write(FirebaseFirestore.Write.SET, data);
    }

    public Task<Void> update(Map<String, Object> data) {
        return write(FirebaseFirestore.Write.UPDATE, data);
    }

    public Task<Void> update(String field, Object value) {
        Map<String, Object> data = new HashMap<>();
        data.put(field, value);
        return update(data);
    }

    public Task<Void> delete() {
        return write(FirebaseFirestore.Write.DELETE, null);
    }

    private Task<Void> write(int kind, Map<String, Object> data) {
        return FirebaseFirestore.commit(Collections.singletonList(new FirebaseFirestore.Write(this, kind, data)));
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return FirebaseFirestore.watch(path, null, listener);
    }
}
