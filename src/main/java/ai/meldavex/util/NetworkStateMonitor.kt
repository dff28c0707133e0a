package ai.meldavex.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network

/**
 * Tells whether the device is online and tells its listeners when that changes.
 */
class NetworkStateMonitor(context: Context) {

    interface Listener {
        fun onConnectivityChanged(isConnected: Boolean)
    }

    var logger: Logger? = null

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    private val listeners = mutableListOf<Listener>()

    private var lastState: Boolean = isConnected

    @Suppress("DEPRECATION")
    val isConnected: Boolean
        get() = connectivityManager?.activeNetworkInfo?.isConnected == true

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = check()

        override fun onLost(network: Network) = check()
    }

    init {
        try {
            connectivityManager?.registerDefaultNetworkCallback(callback)
        } catch (e: Exception) {
            logger?.e("Unable to monitor the network state", e)
        }
    }

    @Synchronized
    fun addListener(listener: Listener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    private fun check() {
        val connected = isConnected
        val toNotify = synchronized(this) {
            if (connected == lastState) return
            lastState = connected
            listeners.toList()
        }
        logger?.d("Network is ${if (connected) "connected" else "disconnected"}")
        toNotify.forEach { it.onConnectivityChanged(connected) }
    }

    @Synchronized
    fun shutdown() {
        listeners.clear()
        try {
            connectivityManager?.unregisterNetworkCallback(callback)
        } catch (e: Exception) {
            // not registered
        }
    }
}
