package app.framework.core;

import ai.meldavex.mobile.framework.exported.controllers.NetworkController$1;

public interface NetworkMonitor {
    NetworkState getState();

    void refresh();

    void setCallback(NetworkController$1 callback);

    void start();

    void stop();

    /**
     * UNKNOWN is kept separate from NO_CONNECTION, so do not treat it as offline.
     */
    public enum NetworkState {
        UNKNOWN,
        NO_CONNECTION,
        CONNECTED
    }

    public interface NetworkStatusCallback {
        void onStatusChanged(NetworkState networkState);
    }
}
