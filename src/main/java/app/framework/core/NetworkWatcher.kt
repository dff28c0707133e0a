/*
 * Reports whether any Wi-Fi or cellular network is up, both as a flag that can be polled and as a
 * stream of changes. observe replaces any earlier callback: it cancels the old collecting job and
 * unregisters the old callback, then builds a new one whose init registers it and seeds its flow
 * with the current state. Each callback keeps its own set of qualifying networks. When that set
 * goes from empty to non-empty or back, it writes both the shared connected flag and its flow.
 * result receives the seeded state first and then only changes, on the main dispatcher.
 */
package app.framework.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import java.util.HashSet
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * connected is shared by every callback instance, so isOnline reflects the latest change from
 * whichever callback is registered.
 */
class NetworkWatcher(context: Context) : NetworkStatusSource {
    private inner class ConnectivityCallback : ConnectivityManager.NetworkCallback() {
        // Holds no value until the first connectivity check has run
        private val stateFlow = MutableStateFlow<Boolean?>(null)
        /**
         * Holds qualifying networks that were reported available and not yet lost; connected is
         * true exactly when this set is non-empty.
         */
        private val networkSet = HashSet<Network>()
        /**
         * filterNotNull skips the unset start and distinctUntilChanged drops repeats, so a seeded
         * true followed by another true reaches result only once.
         */
        val state: Flow<Boolean> = stateFlow.filterNotNull().distinctUntilChanged()

        init {
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            // Without a ConnectivityManager nothing is registered, and the flow only ever holds
            // the seeded false.
            connectivityManager?.registerNetworkCallback(request, this)
            stateFlow.value = this@NetworkWatcher.hasActiveNetwork()
        }

        override fun onAvailable(network: Network) {
            logging.ConfigLogger.debug("Network now available - $network")
            connectivityManager?.let { manager ->
                val networkCapabilities = manager.getNetworkCapabilities(network)
                networkCapabilities?.let {
                    // Networks with only other transports are ignored, which matches the rule in
                    // hasActiveNetwork.
                    if (it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        networkSet.add(network)
                    }
                }
            }
            // The change is measured against the shared flag, not the set's previous size.
            // Example: the set goes from {} to {wifi}, prev is false and now is true, so both the
            // flag and the flow become true.
            val prevConnected = connected.get()
            val nowConnected = networkSet.isNotEmpty()
            if (nowConnected != prevConnected) {
                connected.set(nowConnected)
                stateFlow.value = nowConnected
            }
        }

        override fun onLost(network: Network) {
            logging.ConfigLogger.debug("Network now lost - $network")
            // Removing a network that was never added leaves the set unchanged, so no change is
            // emitted.
            networkSet.remove(network)
            val prevConnected = connected.get()
            val nowConnected = networkSet.isNotEmpty()
            if (nowConnected != prevConnected) {
                connected.set(nowConnected)
                stateFlow.value = nowConnected
            }
        }
    }

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    private var networkCallback: ConnectivityCallback? = null
    private var job: Job? = null
    /**
     * Seeded by a scan at construction, so isOnline has an answer before observe is ever called.
     */
    private val connected: AtomicBoolean = AtomicBoolean(hasActiveNetwork())

    override fun observe(result: (Boolean) -> Unit) {
        // The old job and callback are removed first, so the old callback no longer writes the
        // shared flag or reaches an earlier result.
        job?.cancel(null)
        networkCallback?.let { connectivityManager?.unregisterNetworkCallback(it) }
        networkCallback = ConnectivityCallback()
        job = MainScope().launch {
            networkCallback!!.state.collect { result(it) }
        }
    }

    override fun isOnline(): Boolean {
        return connected.get()
    }

    // Any Wi-Fi or cellular network counts as connected
    private fun hasActiveNetwork(): Boolean {
        // Returns false when there is no ConnectivityManager or when no network reports Wi-Fi or
        // cellular capabilities.
        return connectivityManager?.let { manager ->
            manager.allNetworks.toList().any { network ->
                manager.getNetworkCapabilities(network)?.let {
                    it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || it.hasTransport(
                        NetworkCapabilities.TRANSPORT_CELLULAR
                    )
                } ?: false
            }
        } ?: false
    }
}
