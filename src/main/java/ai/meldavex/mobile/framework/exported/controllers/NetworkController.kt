/*
 * Translates NetworkMonitor states into the public NetworkStatus enum and forwards each status
 * change to registered listeners. The constructor stores itself as the instance returned by get()
 * and installs the monitor callback. connectionState keeps no cached value and asks the monitor on
 * every read, so it can be used before any change has been reported.
 */
package ai.meldavex.mobile.framework.exported.controllers

import app.framework.core.currentState
import app.framework.core.setCallback
import app.framework.core.NetworkMonitor
import app.framework.core.NetworkMonitor.NetworkState
import app.framework.core.NetworkMonitor.NetworkStatusCallback
import util.CollectionUtils

//region snip sub:networkController
public class NetworkController {
   //endregion
   //region snip sub:controllersSetup_networkSection
   private val networkRepo: NetworkMonitor

   public constructor(networkRepo: NetworkMonitor) {
      instance = this

      this.networkRepo = networkRepo
      networkRepo.setCallback(object : NetworkStatusCallback {
         override fun onStatusChanged(status: NetworkState) {
            CollectionUtils.forEachItem(listeners) { it.onStatusChanged(status.toExported()) }
         }
      })
   }
   //endregion
   //region snip sub:networkSession
   private val listeners: MutableList<NetworkStatusListener> = mutableListOf()

   public val connectionState: NetworkStatus
      get() = networkRepo.currentState().toExported()

   /**
    * The when is an expression over an enum with no else branch, so a NetworkState value without a
    * mapping here fails compilation instead of mapping silently.
    */
   internal fun NetworkState.toExported(): NetworkStatus = when (this) {
      NetworkState.UNKNOWN -> NetworkStatus.UNKNOWN
      NetworkState.NO_CONNECTION -> NetworkStatus.NO_CONNECTION
      NetworkState.CONNECTED -> NetworkStatus.CONNECTED
   }

   public interface NetworkStatusListener {
      public fun onStatusChanged(status: NetworkStatus)
   }

   /**
    * Duplicates are kept: a listener added twice receives each status twice, and one
    * removeListener call drops only one copy.
    */
   public fun addListener(listener: NetworkStatusListener) {
      listeners.add(listener)
   }

   public fun removeListener(listener: NetworkStatusListener) {
      listeners.remove(listener)
   }
   //endregion

   public enum class NetworkStatus { UNKNOWN, NO_CONNECTION, CONNECTED }

   public companion object {
      private lateinit var instance: NetworkController
      public fun get(): NetworkController = instance
   }
}
