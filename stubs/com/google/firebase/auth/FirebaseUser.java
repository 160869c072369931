// Plain stand-in for FirebaseUser: the signed-in account (uid derived from its number or e-mail).
package com.google.firebase.auth;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseUser {

    private final String uid;
    private final String email;
    private final String displayName;

    FirebaseUser(String key, String email, String displayName) {
        // The stub hashes the key into the uid, so one number or e-mail always gets the same uid;
        // Firebase assigns uids on its servers.
        this.uid = UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 28);
        this.email = email;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
