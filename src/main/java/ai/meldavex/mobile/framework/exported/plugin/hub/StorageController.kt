package ai.meldavex.mobile.framework.exported.plugin.hub

import android.content.Context
import android.content.SharedPreferences

/** A plugin's own storage: private preferences named after the plugin id. */
class StorageController internal constructor(pluginId: String, context: Context) {
    val preferences: SharedPreferences = context.getSharedPreferences("plugin_storage_$pluginId", Context.MODE_PRIVATE)
}
