/*
 * Keeps the latest config delivered by a ConfigRepository and relays the repository's loading and
 * new-config events to registered listeners. The constructor stores itself as the static instance
 * returned by get() and subscribes an observer, so get() throws until a controller has been
 * constructed. The two suspend methods only ask the repository for a config; the result comes back
 * through the observer rather than as a return value.
 */
package ai.meldavex.mobile.framework.exported.controllers

import app.config.Config
import app.config.ConfigStyle
import app.framework.core.ConfigObserver
import app.framework.core.ConfigRepository
import util.CollectionUtils

/**
 * A controller to hold the latest config and allow listeners to be setup for changes.
 */
public class ConfigController {
   //region snip sub:controllersSetup_configSection
   private val configRepository: ConfigRepository

   public constructor(configRepository: ConfigRepository) {
      instance = this
      this.configRepository = configRepository
      configRepository.addObserver(object : ConfigObserver {
         override fun onLoadingConfig() {
            CollectionUtils.forEachItem(listeners) { it.onLoadingConfig() }
         }

         override fun onNewConfig(newConfig: Config) {
            // Stored before listeners are notified, so a listener that reads configurationStyle or
            // isConfigLoaded inside onNewConfig sees the new config.
            config = newConfig
            CollectionUtils.forEachItem(listeners) { it.onNewConfig() }
         }
      })
   }
   //endregion

   //region snip sub:config_section
   private val listeners: MutableList<Listener> = mutableListOf()
   /**
    * Null until the first onNewConfig and never set back to null, so isConfigLoaded stays true
    * once a config has arrived.
    */
   internal var config: Config? = null
      private set

   public val configurationStyle: ConfigStyle?
      get() = config?.style

   public val isConfigLoaded: Boolean
      get() = config != null

   /**
    * The same listener can be added twice and is then notified twice; a single remove drops only
    * one occurrence.
    */
   public fun addConfigListener(listener: Listener) {
      listeners.add(listener)
   }

   public fun removeConfigListener(listener: Listener) {
      listeners.remove(listener)
   }

   public suspend fun loadNewConfig(url: String) {
      configRepository.fetchConfig(CollectionUtils.parseUrl(url).build())
   }

   public suspend fun requestNewConfig(configName: String) {
      configRepository.loadFromUrl(configName)
   }

   interface Listener {
      fun onLoadingConfig() = Unit
      fun onNewConfig() = Unit
   }
   //endregion

   //region snip
   companion object {
      private lateinit var instance: ConfigController
      fun get(): ConfigController = instance
   }
   //endregion
}
