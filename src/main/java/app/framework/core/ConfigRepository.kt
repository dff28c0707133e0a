package app.framework.core

import app.config.Config

/**
 * Holds the latest config and tells its observers about loads. Configs are loaded by file name
 * (an asset) or from a JSON source.
 */
interface ConfigRepository {
    fun addObserver(observer: ConfigObserver)

    fun removeObserver(observer: ConfigObserver)

    suspend fun loadFromUrl(name: String): Config

    suspend fun loadFromSource(source: ConfigSource): Config

    /** Drops the cached config. */
    fun stop()
}
