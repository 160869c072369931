// Plain stand-in for GoogleApiClient: connect() always succeeds and calls onConnected on the
// main looper, unless disconnect() comes first.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private boolean connecting, connected;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        // Each call posts its own onConnected, even when already connected or connecting, whereas
        // Play services ignores connect in those states.
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connecting) {
                return;
            }
            connected = true;
            for (ConnectionCallbacks callback : callbacks) {
                callback.onConnected(null);
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    /** Ends the connection, or the connection on its way: onConnected is no longer called. */
    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        /** Kept for the caller's sake: the stand-in's connection never fails. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * The API is dropped and build accepts none, whereas Play services' build requires at
         * least one addApi.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, new ArrayList<>(callbacks));
        }
    }
}
