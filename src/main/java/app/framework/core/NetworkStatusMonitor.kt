/*
 * Wraps a lazily created network watcher so that listeners hear online changes while the monitor
 * is started, each converted to a network state by CollectionUtils.
 */
package app.framework.core

import android.content.Context
import app.util.CollectionUtils
import java.util.HashSet
import java.util.concurrent.atomic.AtomicBoolean

class NetworkStatusMonitor(context: Context) : NetworkMonitor {
    private val statusMonitor: NetworkStatusSource by lazy { NetworkWatcher(context) }
    private val listeners: HashSet<NetworkMonitor.NetworkStatusCallback> by lazy { hashSetOf() }
    private val started = AtomicBoolean(false)

    override fun addListener(listener: NetworkMonitor.NetworkStatusCallback) {
        // A listener added after start gets the current state at once; one added before start
        // waits for the watcher to report. The hash set keeps one copy of a listener added twice.
        listeners.add(listener)
        if (started.get()) {
            listener.onStatusChanged(CollectionUtils.toNetworkState(statusMonitor.isOnline()))
        }
    }

    override fun getStatus(): NetworkMonitor.NetworkState = CollectionUtils.toNetworkState(statusMonitor.isOnline())

    override fun start() {
        started.set(true)
        statusMonitor.observe { status ->
            if (started.get()) listeners.forEach { it.onStatusChanged(CollectionUtils.toNetworkState(status)) }
        }
    }

    override fun reset() {
        /* Ignore */
    }

    override fun stop() {
        // Listeners hear no change until start observes again (replacing the observer of the last start).
        started.set(false)
    }
}
