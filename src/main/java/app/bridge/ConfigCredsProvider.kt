/*
 * Loads a config through the config manager from an asset file, a URL or a JSON object, and
 * records a creds id that only file loads fill in.
 */
package app.bridge

import ai.meldavex.mobile.framework.exported.delegates.CredsIdDelegate
import app.config2.ConfigManager
import app.config.Config
import com.google.gson.JsonObject

class ConfigCredsProvider(
    val configManager: ConfigManager,
    path: String,
    url: String
) : CredsIdDelegate {

    /**
     * Empty when the config came from a source or a URL instead of a file name.
     */
    private var credsId: String = ""

    override fun getCredsId(): String = credsId

    suspend fun onNewConfigRequested(filename: String): Config {
        val config = configManager.loadConfigFromAsset(filename)
        // Every "config" and ".json" is removed, so "config_eu.json" gives "_eu". The id is set
        // after loading, so a load that throws keeps the previous id.
        credsId = filename.replace("config", "").replace(".json", "")
        return config
    }

    suspend fun onNewConfigRequested(request: okhttp3.Request): Config {
        val config = configManager.loadConfigFromUrl(request.url.toString())
        credsId = ""
        return config
    }

    suspend fun onNewConfigRequested(source: JsonObject): Config {
        val config = configManager.loadConfigFromSource(source)
        credsId = ""
        return config
    }
}
