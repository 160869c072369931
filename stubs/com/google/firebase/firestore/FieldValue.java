// Stand-in for Firestore's FieldValue: server timestamp (a Date), field delete, arrayUnion.
package com.google.firebase.firestore;

import java.util.Arrays;
import java.util.List;

/**
 * Write markers; FirebaseFirestore turns a server timestamp into the local clock's Date when the
 * write applies.
 */
public final class FieldValue {

    enum Kind { SERVER_TIMESTAMP, DELETE, ARRAY_UNION }

    final Kind kind;
    final List<Object> elements;

    private FieldValue(Kind kind, Object[] elements) {
        this.kind = kind;
        this.elements = Arrays.asList(elements);
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue(Kind.SERVER_TIMESTAMP, new Object[0]);
    }

    public static FieldValue delete() {
        return new FieldValue(Kind.DELETE, new Object[0]);
    }

    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue(Kind.ARRAY_UNION, elements);
    }
}
