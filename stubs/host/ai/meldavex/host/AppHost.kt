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
import android.webkit.ValueCallback
import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import org.robolectric.Shadows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import app.bridge.ConfigCredsProvider
import app.config2.ConfigManagerV4Impl
import app.framework.core.ConfigImage
import app.login.session.LoginInfoRepository
import assets.AssetLoader
import assets.ContextAssetLoader
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

/** The web engine's part in running a page's scripts (Robolectric keeps only the last one): every script handed to a
 *  web view, with the callback that takes the page's answer. Tests take it with @Config(shadows = [PageScripts::class]). */
@Implements(WebView::class)
class PageScripts : ShadowWebView() {
    val runs = mutableListOf<Pair<String, ValueCallback<String>?>>()

    @Implementation
    public override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        // Unlike on a device, nothing here ever calls the callback with the script's result, so a
        // test answers it from runs.
        runs += script to callback
        super.evaluateJavascript(script, callback)
    }
}

/** Robolectric's WebView loads nothing: play the engine's part for every web view that was handed a URL and has
 *  not been told it loaded yet (page started, progress, page finished), as a device would once the page is there. */
private val loadedUrls = java.util.WeakHashMap<WebView, String>()

fun finishPageLoads(activity: Activity) {
    fun webViews(v: View): List<WebView> =
        if (v is WebView) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { webViews(g.getChildAt(it)) } } ?: emptyList()
    for (webView in webViews(activity.window.decorView)) {
        val shadow = Shadows.shadowOf(webView)
        val url = shadow.lastLoadedUrl ?: continue
        // A reload of the same URL gets no second round of callbacks, unlike on a device.
        if (loadedUrls[webView] == url) continue
        loadedUrls[webView] = url
        shadow.webViewClient?.onPageStarted(webView, url, null)
        // Progress reports repeat on a device; the page counts as ready at the first one past its threshold.
        repeat(2) { shadow.webChromeClient?.onProgressChanged(webView, 100) }
        shadow.webViewClient?.onPageFinished(webView, url)
    }
    ShadowLooper.idleMainLooper()
}

/** Runs the started app until its sections are shown and no page has started loading for a while: the config
 *  loads on background threads in real time, while Robolectric's main looper runs on a simulated clock. */
fun settle(activity: Activity, maxSeconds: Int = 20) {
    val content = activity.findViewById<ViewGroup>(ai.meldavex.mobile.framework.R.id.content_container)
    val deadline = System.currentTimeMillis() + maxSeconds * 1000L
    var quietRounds = 0
    while (quietRounds < 10 && System.currentTimeMillis() < deadline) {
        val before = loadedUrls.size
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        finishPageLoads(activity)
        quietRounds = if (content.childCount > 0 && loadedUrls.size == before) quietRounds + 1 else 0
        Thread.sleep(20)
    }
}

/** Starts MainActivity with the bundled config as [edit] changes it (a test's config), and settles it: the config
 *  repository and the login info repository are handed a creds provider whose asset loader gives that text for
 *  config_derived.json, as BryjApplication hands them the bundled one. */
fun launchWithConfig(edit: JsonObject.() -> Unit = {}): Activity {
    val app = RuntimeEnvironment.getApplication()
    val bundled = ContextAssetLoader(app)
    val text = JsonParser.parseString(bundled.read("config_derived.json")).asJsonObject.apply(edit).toString()
    val assets = object : AssetLoader {
        override fun read(path: String) = if (path == "config_derived.json") text else bundled.read(path)
    }
    val provider = ConfigCredsProvider(ConfigManagerV4Impl(app, assets), app.packageName, "")
    GlobalContext.get().get<ConfigImage>().setCredentialsProvider(provider)
    GlobalContext.get().get<LoginInfoRepository>().setCredentialsProvider(provider)
    @Suppress("UNCHECKED_CAST")
    val activityClass = Class.forName("ai.meldavex.mobile.framework.baseapp.MainActivity") as Class<out Activity>
    return Robolectric.buildActivity(activityClass).setup().get().also { settle(it) }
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
        settle(activity)
        val root: View = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File(System.getProperty("screenshot", "target/screen.png"))
        out.parentFile?.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("AppHost: ${activityClass.simpleName} shown; screen saved to ${out.absolutePath}")
    }
}
