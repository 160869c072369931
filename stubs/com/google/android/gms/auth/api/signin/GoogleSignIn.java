// Plain stand-in for GoogleSignIn: the account comes from the result intent, which the run builds
// with resultIntent(email, name) as the account picker would.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {

    private static final String EXTRA_EMAIL = "googleSignInEmail";
    private static final String EXTRA_NAME = "googleSignInName";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null) {
            return Tasks.forException(new ApiException(12501, "No account in the sign-in result."));
        }
        return Tasks.forResult(new GoogleSignInAccount(email, data.getStringExtra(EXTRA_NAME)));
    }

    /** The result intent of choosing this account (what the account picker hands back). */
    public static Intent resultIntent(String email, String displayName) {
        return new Intent().putExtra(EXTRA_EMAIL, email).putExtra(EXTRA_NAME, displayName);
    }
}
