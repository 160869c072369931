// Plain stand-in for Firebase's FirebaseTooManyRequestsException (the stand-ins never raise it).
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {

    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
