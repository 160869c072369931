// Plain stand-in for GoogleSignInClient: the client GoogleSignIn.getClient hands out. Its sign-in
// intent asks for the account picker; the picker's answer is GoogleSignIn.resultIntent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
