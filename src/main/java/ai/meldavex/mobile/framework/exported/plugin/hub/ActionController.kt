/*
 * Lets a plugin toggle its actions. The plugin id fixed at construction scopes every visibility
 * write to the LocalCache.
 */
package ai.meldavex.mobile.framework.exported.plugin.hub

import app.framework.core.LocalCache
import app.framework.core.setActionVisibility

class ActionController internal constructor(
    private val pluginId: String,
    private val repository: LocalCache
) {
    fun setVisibility(actionIndex: Int, isVisible: Boolean) =
        repository.setActionVisibility(actionIndex, pluginId, isVisible)
}
