package ai.meldavex.build.plugin.tracking.grow

import ai.meldavex.build.plugin.tracking.grow.utils.removeJsResultQuotes
import ai.meldavex.mobile.framework.js.injections.JsInjection
import ai.meldavex.mobile.framework.js.injections.JsInjectionTyped
import ai.meldavex.mobile.framework.section.WebSectionController
import android.os.Handler
import android.os.Looper
import logging.ConfigLogger

/**
 * EventController manages event interactions between Grow and the native layer.
 */
class EventController(private val configuration: PluginTrackingGrow,
                      private val growSDKWrapper: GrowSDKWrapper) {
    // Events are handled on the UI-thread.
    private val handler = Handler(Looper.getMainLooper())

    /**
     * The whole URL must match the pattern, not just a substring.
     */
    private fun isMatchingUrl(regexp: String?, url: String?): Boolean {
        if (regexp == null) {
            // If no regexp has been set, the URL is always matched.
            return true
        }
        if (url == null) {
            // There's no URL, so it can't be matched.
            return false
        }
        return regexp.toPattern().matcher(url).matches()
    }

    private fun evaluateConditions(sectionId: Long, conditions: TrackingEventConditions, controller: WebSectionController): Boolean {
        return isMatchingUrl(conditions.urlRegexp, controller.currentUrl) && isMatchingSections(sectionId, conditions.sections)
    }

    /**
     * Null sections means no restriction, but an explicit empty list matches no section at all.
     */
    private fun isMatchingSections(sectionId: Long, sections: List<Long>?): Boolean {
        if (sections == null) {
            return true
        }
        if (sections.isEmpty()) {
            return false
        }
        return sections.contains(sectionId)
    }


    internal fun processClickEvent(eventName: String, sectionId: Long, controller: WebSectionController) {
        // Post the work to be sure it's handled on the UI-thread.
        handler.post {
            ConfigLogger.logger.debug("processClickEvent($eventName, $sectionId, ...)")
            // Only the first event with this tag name is considered.
            val event = configuration.clickEvents?.find { it.tagName == eventName }
            val conditions = event?.conditions
            // A click event without conditions is never sent, unlike page events whose conditions
            // are required.
            if (conditions == null || !evaluateConditions(sectionId, conditions, controller)) {
                // If no matching event was present, or no matching conditions for the event, don't send the event.
                return@post
            }
            val details = event.details

            if (details.isNullOrEmpty()) {
                growSDKWrapper.sendEvent(event.tagName)
                return@post
            }
            // Only STRING details report back, so only they are counted; the others are ignored.
            val detailCount = details.count { it.valueType == ValueType.String }
            val evaluatedDetails = mutableMapOf<String, String>()
            for (detail in details) {
                // We currently only support STRING-values.
                when (detail.valueType) {
                    ValueType.String -> {
                        val jsInjection = JsInjectionTyped(detail.script, JsInjection.RunType.End) { value, _ ->
                                    // Since the value-evaluation is async, we need to synchronize it with the main-thread.
                                    // That's why we're using a post-command.
                                    handler.post {
                                        ConfigLogger.logger.debug("Event detail with key ${detail.keyForDetail} evaluated to $value")
                                        // Duplicate keys overwrite each other, so the map never
                                        // reaches the count and the event is not sent.
                                        evaluatedDetails[detail.keyForDetail] = value.removeJsResultQuotes()
                                        // Results are collected on the main thread, so the map
                                        // needs no extra locking and the event is sent exactly
                                        // once when the last detail arrives.
                                        if (evaluatedDetails.size == detailCount) {
                                            // We've evaluated all the details of the event. So we can now send the event.
                                            growSDKWrapper.sendEvent(event.tagName, evaluatedDetails)
                                        }
                                    }
                                }
                        controller.addInjection(jsInjection)
                    }
                    else -> { //Todo: Other value-types
                        ConfigLogger.logger.debug("Unsupported detail type, will be ignored: $detail")
                    }
                }
            }
            if (detailCount == 0) growSDKWrapper.sendEvent(event.tagName)
        }
    }

    internal fun processPageViewEvent(sectionId: Long, controller: WebSectionController) {
        handler.post { //TODO: DRY
            // With no page events configured, nothing is sent.
            val events = configuration.pageEvents ?: return@post
            // Every matching page event is sent, not just the first.
            for (event in events) {
                val conditions = event.conditions
                if (!evaluateConditions(sectionId, conditions, controller)) {
                    continue
                }
                val details = event.details

                if (details.isNullOrEmpty()) {
                    growSDKWrapper.sendEvent(event.tagName)
                    continue
                }
                val detailCount = details.count { it.valueType == ValueType.String }
                val evaluatedDetails = mutableMapOf<String, String>()
                for (detail in details) {
                    // We currently only support STRING-values.
                    when (detail.valueType) {
                        ValueType.String -> {
                            val jsInjection = JsInjectionTyped(detail.script, JsInjection.RunType.End) { value, _ ->
                                        // Since the value-evaluation is async, we need to synchronize it with the main-thread.
                                        // That's why we're using a post-command.
                                        handler.post {
                                            ConfigLogger.logger.debug("Event detail with key ${detail.keyForDetail} evaluated to $value")
                                            evaluatedDetails[detail.keyForDetail] = value.removeJsResultQuotes()
                                            if (evaluatedDetails.size == detailCount) {
                                                // We've evaluated all the details of the event. So we can now send the event.
                                                growSDKWrapper.sendEvent(event.tagName, evaluatedDetails)
                                            }
                                        }
                                    }
                            controller.addInjection(jsInjection)
                        }
                        else -> { //Todo: Other value-types
                            ConfigLogger.logger.debug("Unsupported detail type, will be ignored: $detail")
                        }
                    }
                }
                if (detailCount == 0) growSDKWrapper.sendEvent(event.tagName)
            }
        }
    }

    // The login section is identified by -1.
    internal fun processLoginClickEvent(eventName: String, controller: WebSectionController) {
        processClickEvent(eventName, -1L, controller)
    }

    internal fun processLoginPageViewEvent(controller: WebSectionController) {
        processPageViewEvent(-1L, controller)
    }

    /**
     * Checks only section membership, as processing does (no section list matches every section);
     * click events without conditions are never sent, so they are reported as absent.
     */
    internal fun hasClickEvent(sectionId: Long): Boolean =
            //TODO: Do we want to test for conditions here? Such conditions needs the current url...
        configuration.clickEvents?.find {
            it.conditions?.let { conditions -> isMatchingSections(sectionId, conditions.sections) } == true
        } != null

    internal fun hasLoginClickEvent(): Boolean = hasClickEvent(-1L)

    internal fun hasPageViewEvent(sectionId: Long): Boolean =
            //TODO: Do we want to test for conditions here? Such conditions needs the current url...
            configuration.pageEvents?.find {
                isMatchingSections(sectionId, it.conditions.sections)
            } != null

    internal fun hasLoginPageViewEvent(): Boolean = hasPageViewEvent(-1L)

    internal fun registerOnClickListeners(controller: WebSectionController) {
        val onClickEvents = configuration.clickEvents
        if (onClickEvents == null) {
            return
        }
        val script = StringBuffer()
        onClickEvents.forEach {
            // Selector and tag name are placed inside single-quoted JS strings, so a single quote
            // in either breaks the script.
            script.append("FABuild.plugins.tracking_grow.addClickEventListener('${it.selector}','${it.tagName}');")
        }
        // All listeners are registered through one injection.
        controller.addInjection(JsInjectionTyped(script.toString(), JsInjection.RunType.End))
    }
}
