package ai.meldavex.build.plugin

import ai.meldavex.mobile.framework.R
import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.hub.NativeOverlaysController
import ai.meldavex.mobile.framework.exported.plugin.hub.PluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/**
 * The hub as a plugin sees it: an activity holding the overlay container, and access points whose
 * setters keep what they are given and whose getters hand back that or a given answer.
 */
class PluginHost {
    /**
     * The content view is only the overlay container, so `overlays` always finds the view a plugin
     * adds its overlays to.
     */
    val activity: AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().apply {
        setTheme(ai.meldavex.mobile.framework.baseapp.R.style.AppTheme)
        setContentView(FrameLayout(this).apply { id = R.id.user_overlay_container })
    }
    val overlays: ViewGroup get() = activity.findViewById(R.id.user_overlay_container)
    private val access = Recorder()
    val stored get() = access.stored

    fun answer(name: String, value: Any?) = access.answer(name, value)

    inline fun <reified T> fake(): T = fakeOf(T::class.java)

    fun <T> fakeOf(type: Class<T>): T = access.of(type)

    /** Initializes and registers [plugin] as the hub does, then lets the main looper run. */
    fun start(plugin: Plugin, config: String) {
        // Answers are set before initialize, so a getter the plugin calls during initialize or
        // register already returns the activity and controller.
        answer("Activity", activity)
        answer("NativeOverlaysController", NativeOverlaysController(activity))
        // initialize suspends; runBlocking lets it finish before register runs, which is the order
        // the hub keeps.
        runBlocking { plugin.initialize(fake<GlobalPluginAccessPoint>()) }
        plugin.register(fake<PluginAccessPoint>(), config)
        // Work the plugin posted to the main looper runs before start returns.
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}

/** A stand-in of an interface: setters keep what they get, getters hand back that or a given answer. */
class Recorder : InvocationHandler {
    val stored = HashMap<String, Any?>()
    private val answers = HashMap<String, Any?>()
    val calls = ArrayList<String>()

    fun answer(name: String, value: Any?) { answers[name] = value }

    @Suppress("UNCHECKED_CAST")
    fun <T> of(type: Class<T>): T = Proxy.newProxyInstance(type.classLoader, arrayOf(type), this) as T

    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
        val name = method.name
        // Every call is recorded in order, equals and hashCode included.
        calls += name
        return when {
            // A one-argument setter keeps its value under the name without "set":
            // setSplashscreenListener(l) becomes stored["SplashscreenListener"].
            name.startsWith("set") && args?.size == 1 -> { stored[name.removePrefix("set")] = args[0]; null }
            // A value kept by a setter wins over a given answer; with neither, the getter returns
            // null.
            name.startsWith("get") -> stored[name.removePrefix("get")] ?: answers[name.removePrefix("get")]
            // Identity equality and hash, so a proxy equals only itself and works as a map key.
            name == "equals" -> proxy === args?.get(0)
            name == "hashCode" -> System.identityHashCode(proxy)
            else -> null
        }
    }
}
