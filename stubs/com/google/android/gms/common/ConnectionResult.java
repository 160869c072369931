// Plain stand-in for ConnectionResult: why a connection failed (the stand-in's never fails).
package com.google.android.gms.common;

public class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
