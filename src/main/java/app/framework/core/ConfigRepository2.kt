package app.framework.core

import ai.meldavex.mobile.framework.MainScreenPresenter
import app.bridge.ConfigCredsProvider
import app.config.Config
import app.config.ConfigSource

class ConfigRepository2 : ConfigRepository, ConfigImage {
    private lateinit var configRequestDelegate: ConfigCredsProvider
    private var config: Config? = null
    private val listeners = arrayListOf<ConfigObserver>()

    /**
     * Listeners are told about loading before the load, and onNewConfig runs only if the load
     * returns without throwing.
     */
    override suspend fun requestConfig(query: String?): Config {
        listeners.forEach { it.onLoadingConfig() }
        // Fails with an uninitialized-property error if setRequestDelegate was not called first.
        config = configRequestDelegate.loadConfig(query)
        listeners.forEach { it.onNewConfig(config!!) }
        return config!!
    }

    /**
     * Only the cached value is dropped; listeners stay registered and receive no notification.
     */
    override fun clearConfig() {
        config = null
    }

    override fun removeListener(listener: MainScreenPresenter.ConfigListener) {
        listeners.remove(listener)
    }

    override fun setRequestDelegate(delegate: ConfigCredsProvider) {
        configRequestDelegate = delegate
    }

    override suspend fun requestConfigFor(source: ConfigSource?): Config {
        listeners.forEach { it.onLoadingConfig() }
        config = configRequestDelegate.loadConfigFromRequest(source)
        listeners.forEach { it.onNewConfig(config!!) }
        return config!!
    }

    override fun addListener(listener: ConfigObserver) {
        listeners.add(listener)
        // A listener added after a load immediately receives the cached config.
        if (config != null) {
            listener.onNewConfig(config!!)
        }
    }
}
