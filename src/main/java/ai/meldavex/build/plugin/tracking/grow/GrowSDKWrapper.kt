/*
 * Passes user IDs and custom events to the Grow SDK; its methods are open, so a subclass can
 * replace these calls.
 */
package ai.meldavex.build.plugin.tracking.grow

import ai.meldavex.Grow

/**
 * Thin wrapper around the Grow SDK.
 */
open class GrowSDKWrapper {
    internal open fun setUserId(userId: String?) {
        Grow.Device.setUserId(userId)
    }

    internal open fun sendEvent(name: String, keyValues: Map<String, String>? = null) {
        val customEvent = Grow.Events.Custom.create(name)
        // Every key and value pair is copied onto the event, and a null map sends the event with
        // no attributes.
        keyValues?.let { mapping ->
            mapping.forEach { customEvent.put(it.key, it.value) }
        }
        customEvent.send()
    }
}
