// Stand-in for Firestore's FirebaseFirestoreException: the failure of a Firestore operation.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {

    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
