// Plain stand-in for GoogleSignInClient: the client GoogleSignIn.getClient hands out (the project
// calls nothing on it).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }
}
