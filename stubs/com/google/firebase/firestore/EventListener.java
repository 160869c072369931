// Stand-in for Firestore's EventListener: receives snapshots (or an error) from a snapshot listener.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
