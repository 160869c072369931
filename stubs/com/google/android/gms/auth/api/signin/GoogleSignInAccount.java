// Plain stand-in for GoogleSignInAccount: its id token carries the chosen account's e-mail and
// name ("email\nname"), which the FirebaseAuth stand-in's GoogleAuthProvider reads back.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String idToken;

    GoogleSignInAccount(String email, String displayName) {
        this.idToken = email + "\n" + (displayName == null ? "" : displayName);
    }

    public String getIdToken() {
        return idToken;
    }
}
