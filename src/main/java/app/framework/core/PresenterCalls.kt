package app.framework.core

// The names under which MainScreenPresenter and the sections call the plugin hub.

/** Initializes every added plugin (`initializePlugins`). */
suspend fun PluginEventListener.prepare() = initializePlugins()

/** Unregisters the registered plugins before a new config is applied. */
fun PluginEventListener.reset() = unregisterAll()

/** Registers the plugins that have an entry in [configs] (plugin id to its JSON config). */
fun PluginEventListener.setPluginConfigs(configs: LinkedHashMap<String, String>) = registerPlugins(configs)

/** The plugins' user agents, joined by spaces. */
fun PluginEventListener.userAgentSuffix(): String = userAgent
