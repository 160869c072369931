// Plain stand-in for FirebaseAuth: phone, e-mail and Google sign-in kept in memory for the
// process; the user stays signed in until signOut. resetAll() clears everything (for tests).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Map<String, String> passwords = new HashMap<>();
    private static FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** The first sign-in of an address makes its account; later ones need the same password. */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = email.trim().toLowerCase();
        String known = passwords.get(key);
        if (known == null) {
            passwords.put(key, password);
        } else if (!known.equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The password is invalid."));
        }
        return signedIn(new FirebaseUser("email:" + key, email.trim(), null));
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            return signedIn(credential.check());
        } catch (FirebaseAuthInvalidCredentialsException e) {
            return Tasks.forException(e);
        }
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    /** Signs out and forgets every account, password and sent code. */
    public static synchronized void resetAll() {
        currentUser = null;
        passwords.clear();
        PhoneAuthProvider.reset();
    }
}
