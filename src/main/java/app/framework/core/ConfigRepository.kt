package app.framework.core

import app.config.Config

/**
 * Holds the latest config and tells its observers about loads. Configs are loaded by file name
 * (an asset), from a JSON source or from a URL.
 */
interface ConfigRepository {
    /**
     * In ConfigRepositoryImpl an observer added after a load gets the cached config at once.
     */
    fun addObserver(observer: ConfigObserver)

    fun removeObserver(observer: ConfigObserver)

    /**
     * In ConfigRepositoryImpl the string is handed to the credentials provider unchanged.
     */
    suspend fun loadFromUrl(name: String): Config

    suspend fun loadFromSource(source: ConfigSource): Config

    /** Fetches the config at the request's URL. */
    suspend fun fetchConfig(request: okhttp3.Request): Config

    /** Drops the cached config. */
    fun stop()
}
