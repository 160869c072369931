// Plain stand-in for PhoneAuthCredential: a verification id with the code typed for it.
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {

    private final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }

    @Override
    FirebaseUser check() throws FirebaseAuthInvalidCredentialsException {
        // The stub checks the code against its own in-memory table; Firebase checks the code on
        // its servers.
        String phone = PhoneAuthProvider.numberFor(verificationId, smsCode);
        if (phone == null) {
            throw new FirebaseAuthInvalidCredentialsException("The sms verification code is invalid.");
        }
        return new FirebaseUser("phone:" + phone, null, null);
    }
}
