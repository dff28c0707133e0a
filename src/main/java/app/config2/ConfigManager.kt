package app.config2

import app.config.Config
import com.google.gson.JsonObject

/** Turns the bundled config file, a config JSON object or a config URL into the app's Config. */
interface ConfigManager {
    /**
     * path names a file in the app's assets, not a file on the device.
     */
    suspend fun loadConfigFromAsset(path: String): Config

    suspend fun loadConfigFromSource(source: JsonObject): Config

    /** The config fetched from [url], as the remote config (conf_file_url) is. */
    suspend fun loadConfigFromUrl(url: String): Config
}
