// Plain stand-in for AuthCredential: each kind checks itself and names the user it signs in.
package com.google.firebase.auth;

public abstract class AuthCredential {

    AuthCredential() {
    }

    abstract FirebaseUser check() throws FirebaseAuthInvalidCredentialsException;
}
