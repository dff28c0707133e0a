// Stand-in for a device: Robolectric hosts the app. Not a test (surefire's default includes skip it);
// README: `mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false` starts the application with the
// bundled config, launches MainActivity, lets it run for a few seconds and saves what the screen shows as
// target/screen.png.
package ai.meldavex.host

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import org.robolectric.Shadows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/** Robolectric's WebView loads nothing: play the engine's part for every web view that was handed a URL and has
 *  not been told it loaded yet (page started, progress, page finished), as a device would once the page is there. */
private val loadedUrls = java.util.WeakHashMap<WebView, String>()

fun finishPageLoads(activity: Activity) {
    fun webViews(v: View): List<WebView> =
        if (v is WebView) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { webViews(g.getChildAt(it)) } } ?: emptyList()
    for (webView in webViews(activity.window.decorView)) {
        val shadow = Shadows.shadowOf(webView)
        val url = shadow.lastLoadedUrl ?: continue
        if (loadedUrls[webView] == url) continue
        loadedUrls[webView] = url
        shadow.webViewClient?.onPageStarted(webView, url, null)
        // Progress reports repeat on a device; the page counts as ready at the first one past its threshold.
        repeat(2) { shadow.webChromeClient?.onProgressChanged(webView, 100) }
        shadow.webViewClient?.onPageFinished(webView, url)
    }
    ShadowLooper.idleMainLooper()
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppHost {
    @Test
    fun run() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName("ai.meldavex.mobile.framework.baseapp.MainActivity") as Class<out Activity>
        val activity = Robolectric.buildActivity(activityClass).setup().get()
        repeat(10) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
            finishPageLoads(activity)
        }
        val root: View = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File(System.getProperty("screenshot", "target/screen.png"))
        out.parentFile?.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("AppHost: ${activityClass.simpleName} shown; screen saved to ${out.absolutePath}")
    }
}
