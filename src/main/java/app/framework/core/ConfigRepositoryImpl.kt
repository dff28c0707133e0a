/*
 * Caches the latest config and loads new ones through a credentials provider that must be set
 * before any load. Each of the three load methods tells observers that loading has begun, asks the
 * provider for a config by query, source or HTTP request, stores the result and then broadcasts
 * it. Observers added after a load get the cached config at once; stop only drops the cache and
 * keeps the observers.
 */
package app.framework.core

import app.bridge.ConfigCredsProvider
import app.config.Config

class ConfigRepositoryImpl : ConfigRepository, ConfigImage {
    private lateinit var configRequestDelegate: ConfigCredsProvider
    private var config: Config? = null
    private val listeners = arrayListOf<ConfigObserver>()

    override suspend fun loadFromUrl(query: String): Config {
        listeners.forEach { it.onLoadingConfig() }
        // Fails with an uninitialized-property error if setCredentialsProvider was not called first.
        config = configRequestDelegate.onNewConfigRequested(query)
        listeners.forEach { it.onNewConfig(config!!) }
        return config!!
    }

    override fun stop() {
        config = null
    }

    override fun removeObserver(listener: ConfigObserver) {
        listeners.remove(listener)
    }

    override fun setCredentialsProvider(delegate: ConfigCredsProvider) {
        configRequestDelegate = delegate
    }

    override suspend fun loadFromSource(source: ConfigSource): Config {
        listeners.forEach { it.onLoadingConfig() }
        config = configRequestDelegate.onNewConfigRequested(source)
        listeners.forEach { it.onNewConfig(config!!) }
        return config!!
    }

    override suspend fun fetchConfig(request: okhttp3.Request): Config {
        listeners.forEach { it.onLoadingConfig() }
        config = configRequestDelegate.onNewConfigRequested(request)
        listeners.forEach { it.onNewConfig(config!!) }
        return config!!
    }

    override fun addObserver(listener: ConfigObserver) {
        listeners.add(listener)
        // Replays the cached value, so a late observer does not wait for the next load.
        if (config != null) {
            listener.onNewConfig(config!!)
        }
    }
}
