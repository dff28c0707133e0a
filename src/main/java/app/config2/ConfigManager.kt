package app.config2

import app.config.Config
import com.google.gson.JsonObject

/** Turns the bundled config file, or a config JSON object, into the app's Config. */
interface ConfigManager {
    suspend fun loadConfigFromAsset(path: String): Config

    suspend fun loadConfigFromSource(source: JsonObject): Config
}
