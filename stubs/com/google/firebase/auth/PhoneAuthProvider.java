// Plain stand-in for PhoneAuthProvider: "sends" a random six-digit code (logged, and readable
// through lastSmsCode as the SMS would be) and checks it when the credential signs in.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom random = new SecureRandom();
    // verification id -> {phone number, code}
    private static final Map<String, String[]> sent = new HashMap<>();
    private static final Map<String, String> lastCodes = new HashMap<>();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+\\d+")) {
            main.post(() -> callbacks.onVerificationFailed(
                    new FirebaseAuthInvalidCredentialsException("The format of the phone number provided is incorrect.")));
            return;
        }
        String code = String.format("%06d", random.nextInt(1000000));
        String verificationId = UUID.randomUUID().toString();
        synchronized (PhoneAuthProvider.class) {
            sent.put(verificationId, new String[]{phoneNumber, code});
            lastCodes.put(phoneNumber, code);
        }
        Log.i("PhoneAuthProvider", "SMS to " + phoneNumber + ": verification code " + code);
        main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    /** The last code sent to this number (as the device would read it from the SMS), or null. */
    public static synchronized String lastSmsCode(String phoneNumber) {
        return lastCodes.get(phoneNumber);
    }

    /** The number a verification id was sent to, if the code is the one sent; else null. */
    static synchronized String numberFor(String verificationId, String code) {
        String[] entry = verificationId == null ? null : sent.get(verificationId);
        return entry != null && entry[1].equals(code) ? entry[0] : null;
    }

    static synchronized void reset() {
        sent.clear();
        lastCodes.clear();
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }
}
