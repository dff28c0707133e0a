/*
 * Turns a ConfigV4 JSON object into the app's Config, taken from an in-memory source, an asset
 * file or a URL. Source and asset input is parsed with a Gson that carries custom adapters. It is
 * then compared with a remote copy fetched from the config's own configFileUrl. The remote copy is
 * used only when its configVersion is higher, and any fetch failure falls back to the local
 * config.
 */
package app.config2

import adapter.ActionAdapter
import adapter.PluginsAdapter
import adapter.TitleAdapter
import ai.meldavex.mobile.framework.configv4.model.ConfigV4
import ai.meldavex.mobile.framework.configv4.model.ConfigV4Action
import ai.meldavex.mobile.framework.configv4.model.ConfigV4Plugins
import ai.meldavex.mobile.framework.configv4.model.ConfigV4Title
import android.content.Context
import app.config.Config
import assets.AssetLoader
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.ConfigLogger
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import util.CollectionUtils
import util.userAgent
import java.io.File
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class ConfigManagerV4Impl constructor(val context: Context, val assetsLoader: AssetLoader) :
    ConfigManager {

    override suspend fun loadConfigFromSource(source: JsonObject): Config {
        return loadConfig(source)
    }

    override suspend fun loadConfigFromAsset(path: String): Config {
        val source = JsonParser.parseString(assetsLoader.read(path)).asJsonObject
        return loadConfig(source)
    }

    /**
     * Unlike the other loaders, this returns the remote config directly with no version
     * comparison, and any network or parse exception reaches the caller.
     */
    override suspend fun loadConfigFromUrl(url: String): Config =
        withContext(Dispatchers.IO) { requestRemoteConfig(url) }

    /**
     * Every fromJson call in this class decodes plugins, actions and titles through these
     * registered adapters.
     */
    private val gson: Gson =
        GsonBuilder()
            .registerTypeAdapter(
                ConfigV4Plugins::class.java,
                PluginsAdapter()
            )
            .registerTypeAdapter(
                ConfigV4Action::class.java,
                ActionAdapter()
            )
            .registerTypeAdapter(
                ConfigV4Title::class.java,
                TitleAdapter()
            )
            .create()

    private suspend fun loadConfig(source: JsonObject): Config {
        val localConfig =
            withContext(Dispatchers.IO) {
                val localConfigRawV4 = gson.fromJson(source, ConfigV4::class.java)
                localConfigRawV4.toAppConfig()
            }
        // selectConfig makes a blocking HTTP call, so it runs on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            selectConfig(localConfig)
        }
    }

    /**
     * Any exception from the fetch becomes null, which selectConfig treats as a reason to keep the
     * local config.
     */
    private suspend fun getRemoteConfig(url: String): Config? {
        try {
            return requestRemoteConfig(url)
        } catch (ex: Exception) {
            ConfigLogger.log("ConfigManager - Parsing remote config failed with $ex")
            return null
        }
    }

    private suspend fun requestRemoteConfig(url: String): Config {
        val request =
            Request.Builder().url(url).header("User-Agent", CollectionUtils.userAgent).build()

        // The limit is 1024 * 1024 * 5 = 5,242,880 bytes under the app cache dir; a new Cache is
        // opened for each request and closed in the finally block.
        val cache = Cache(File(context.cacheDir, "config-cache"), 1024L * 1024 * 5)

        return suspendCoroutine { continuation ->
            try {
                val okHttpClient =
                    OkHttpClient.Builder()
                        .addInterceptor(HttpLoggingInterceptor())
                        .cache(cache)
                        .build()

                // The call runs synchronously on the current thread, so the continuation is
                // resumed before suspendCoroutine returns.
                val response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request))
                val responseBody: ResponseBody? = response.body
                val bodyString = responseBody?.string()
                // A status outside 200..299 or a missing body throws IOException, which the catch
                // below hands to the caller through resumeWithException.
                if (response.code !in 200..299 || responseBody == null) {
                    throw IOException("ConfigManager - Request for remote config failed")
                }

                val element = JsonParser.parseString(bodyString).asJsonObject
                val configV4 = gson.fromJson(element, ConfigV4::class.java)

                continuation.resume(configV4.toAppConfig())
            } catch (ex: Exception) {
                continuation.resumeWithException(ex)
            } finally {
                cache.close()
            }
        }
    }

    private suspend fun selectConfig(localConfig: Config): Config {
        // The remote address comes from the local config itself; with equal versions, for example
        // 3 and 3, the local config is kept.
        val remoteConfig = getRemoteConfig(localConfig.configFileUrl)

        // The remote config is only used when it carries a newer version
        return if (remoteConfig != null && (localConfig.configVersion < remoteConfig.configVersion)) {
            ConfigLogger.log("ConfigManager - Using remote config")
            remoteConfig
        } else {
            ConfigLogger.log("ConfigManager - Using local config")
            localConfig
        }
    }
}
