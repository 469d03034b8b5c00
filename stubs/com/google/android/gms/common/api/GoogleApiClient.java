// Stand-in for Google Play services base (com.google.android.gms.common.api): the client that
// connects to Play services. The location stand-in needs no Play services app, so connect()
// always succeeds and reports onConnected on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A client of the APIs it was built with. connect() reports onConnected to the connection callbacks
 * on the main thread, after the caller's current work; disconnect() drops a connection still pending.
 */
public class GoogleApiClient {

    /** Told when the client connected, or lost its connection. */
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /** Told when the client could not connect. */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ConnectionCallbacks> callbacks;
    private boolean connected;
    private Runnable pending;

    private GoogleApiClient(List<ConnectionCallbacks> callbacks) {
        this.callbacks = callbacks;
    }

    public void connect() {
        if (connected || pending != null) {
            return;
        }
        pending = () -> {
            pending = null;
            connected = true;
            for (ConnectionCallbacks callback : callbacks) {
                callback.onConnected(null);
            }
        };
        mainHandler.post(pending);
    }

    public void disconnect() {
        if (pending != null) {
            mainHandler.removeCallbacks(pending);
            pending = null;
        }
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Builds a client. */
    public static final class Builder {

        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        /** Connecting never fails here, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /** Every API is at hand without Play services, so nothing needs noting. */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(callbacks);
        }
    }
}
