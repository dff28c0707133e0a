package app.framework.core

import app.bridge.ConfigCredsProvider

/** The side of the config repository that takes the provider it loads configs through. */
interface ConfigImage {
    /**
     * Must be called before any load; ConfigRepositoryImpl's loads fail until it is.
     */
    fun setCredentialsProvider(provider: ConfigCredsProvider)
}
