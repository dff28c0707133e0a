/*
 * Tracks a web page's URL and reports each change through onUrlChanged. The injection reads
 * location.href, every result is emitted into a shared flow, and the collector started in init
 * drops repeats, strips quotes and calls the callback on the main thread.
 */
package ai.meldavex.mobile.framework.baseapp.plugins.urlredirect

import ai.meldavex.mobile.framework.js.injections.JsInjectionContinuous
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import logging.ConfigLogger

class RedirectionHelperImpl(
    private val coroutineScope: CoroutineScope,
    private val onUrlChanged: (url: String) -> Unit,
) : RedirectionHelper {

    /**
     * With no replay or buffer, emit suspends until the collector takes the value, so
     * emitCurrentUrl launches each emission separately.
     */
    private val currentUrl = MutableSharedFlow<String>()

    init {
        currentUrl
            .distinctUntilChanged()
            // The evaluated location.href comes back quoted
            .map { it.replace("\"", "") }
            .onEach { onUrlChanged(it) }
            .flowOn(Dispatchers.Main)
            .catch { ConfigLogger.d("DBG Error = $it") }
            .launchIn(coroutineScope)
    }

    private fun emitCurrentUrl(url: String) {
        coroutineScope.launch { currentUrl.emit(url) }
    }

    override val redirectionInjection: JsInjectionContinuous
        get() = JsInjectionContinuous(
            script = "location.href",
            result = { result, _ -> emitCurrentUrl(result) }
        )
}
