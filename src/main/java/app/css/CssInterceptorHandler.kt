package app.css

import ai.meldavex.mobile.framework.interceptors.RequestInterceptor
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import app.config.Config
import app.framework.core.ItemLookup
import app.framework.core.interceptorsFor
import app.framework.core.register
import assets.AssetLoader
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * The CSS interceptors: a style sheet that the app carries in its assets (the activity's CSS file
 * names) is not fetched from the server; its request is answered with the asset. One interceptor is
 * registered in every section's interceptor registry ([resources]) and in the one of all sections (-1).
 */
class CssInterceptorHandler(private val resources: ItemLookup) : KoinComponent {

    /**
     * Each call adds a new interceptor to every registry, and nothing here removes earlier ones,
     * so call it once per config.
     */
    fun setup(config: Config) {
        // One interceptor instance is shared by all the registries.
        val interceptor = CssAssetInterceptor(get())
        // -1 is the registry of all sections, then each index: with 3 sections that is -1, 0, 1,
        // 2.
        for (index in -1 until config.sections.size) {
            resources.interceptorsFor(index).register(interceptor)
        }
    }

    /** Answers requests for `*.css` files found in the assets (by the last path segment) with the asset. */
    class CssAssetInterceptor(private val assets: AssetLoader) : RequestInterceptor {
        override fun intercept(request: WebResourceRequest): WebResourceResponse? {
            // Returning null leaves the request to the network.
            val name = request.url?.lastPathSegment ?: return null
            if (!name.endsWith(".css", ignoreCase = true)) return null
            // Any failure to load, not only a missing asset, falls through to the network.
            val css = runCatching { assets.load(Uri.decode(name)) }.getOrNull() ?: return null
            // byteInputStream encodes as UTF-8, matching the declared charset.
            return WebResourceResponse("text/css", "utf-8", css.byteInputStream())
        }
    }
}
