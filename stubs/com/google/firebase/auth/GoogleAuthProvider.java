// Plain stand-in for GoogleAuthProvider: a credential from the id token of a GoogleSignInAccount
// (which, in the stand-in, carries the account's e-mail and name).
package com.google.firebase.auth;

public class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential() {
            @Override
            FirebaseUser check() throws FirebaseAuthInvalidCredentialsException {
                int cut = idToken == null ? -1 : idToken.indexOf('\n');
                if (cut <= 0) {
                    throw new FirebaseAuthInvalidCredentialsException("Invalid Google id token.");
                }
                String email = idToken.substring(0, cut);
                return new FirebaseUser("email:" + email.toLowerCase(), email, idToken.substring(cut + 1));
            }
        };
    }
}
