// Plain stand-in for FirebaseAuthInvalidCredentialsException: a bad number, code or password.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
