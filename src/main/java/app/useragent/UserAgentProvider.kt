package app.useragent

import ai.meldavex.mobile.framework.UserAgentHolder
import ai.meldavex.mobile.framework.js.interfaces.JsInterfaceInjection
import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import app.config.Config

/**
 * The user agent of the web views (the activity's base user agent, [UserAgentHolder], plus the SDK's
 * and plugins' suffix) and the JS interfaces through which pages read it and the config in use.
 */
class UserAgentProvider {
    /**
     * A blank suffix is dropped by userAgent(), so the result never ends with a space.
     */
    var suffix: String = ""

    /** The full user agent: the base one and the suffix, joined by a space. */
    fun userAgent(): String = listOf(UserAgentHolder.value, suffix).filter { it.isNotBlank() }.joinToString(" ")

    /** `window.bryj_build_config`: the version of the config the app runs on. */
    fun createInterface(config: Config): JsInterfaceInjection = ConfigInterface(config)

    /** `window.bryj_build_app`: the app's user agent and platform. */
    fun createInterface(): JsInterfaceInjection = AppInterface(this)

    class ConfigInterface(private val config: Config) : JsInterfaceInjection {
        // This is the window property name page scripts use.
        override val name: String get() = "bryj_build_config"

        // Page scripts can call only methods marked @JavascriptInterface. @Keep stops shrinking
        // from removing or renaming them.
        @Keep
        @JavascriptInterface
        fun getConfigVersion(): Double = config.configVersion

        @Keep
        @JavascriptInterface
        fun getSchemaVersion(): Double = config.schemaVersion
    }

    class AppInterface(private val provider: UserAgentProvider) : JsInterfaceInjection {
        override val name: String get() = "bryj_build_app"

        /**
         * This is built on each call, so a later change to suffix shows up.
         */
        @Keep
        @JavascriptInterface
        fun getUserAgent(): String = provider.userAgent()

        @Keep
        @JavascriptInterface
        fun getPlatform(): String = "android"
    }
}
