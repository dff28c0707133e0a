/*
 * Reports connectivity as one of three NetworkState values. It has start, stop and reset controls,
 * and callbacks that receive a NetworkState.
 */
package app.framework.core;


public interface NetworkMonitor {
    NetworkState getStatus();

    void reset();

    void addListener(NetworkStatusCallback listener);

    void start();

    void stop();

    public enum NetworkState {
        UNKNOWN,
        NO_CONNECTION,
        CONNECTED
    }

    public interface NetworkStatusCallback {
        void onStatusChanged(NetworkState networkState);
    }
}
