package app.framework.core

/**
 * The plugin entries of the config in use (plugin id to its JSON config), kept by the presenter so
 * they can be looked up by id; cleared before another config is applied.
 */
class PluginRegistry {
    private val definitions = LinkedHashMap<String, String>()

    fun register(definitions: Map<String, String>) {
        // putAll merges: an id already present gets the new config, and other ids stay until
        // clear.
        this.definitions.putAll(definitions)
    }

    fun clear() = definitions.clear()
}
