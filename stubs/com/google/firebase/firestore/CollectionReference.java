// Stand-in for Firestore's CollectionReference: a collection path in the in-memory store.
package com.google.firebase.firestore;

import java.security.SecureRandom;

public class CollectionReference extends Query {

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    CollectionReference(String path) {
        super(path);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(path + "/" + documentPath);
    }

    /** A reference with a new random 20-character id. */
    public DocumentReference document() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return document(id.toString());
    }
}
