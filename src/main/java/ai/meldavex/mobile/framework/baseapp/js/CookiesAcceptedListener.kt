/*
 * Exposes a JavaScript bridge object named CookiesAcceptedListener whose cookiesAccepted method
 * runs the callback given at construction; @Keep keeps shrinking from removing that method.
 */
package ai.meldavex.mobile.framework.baseapp.js

import ai.meldavex.mobile.framework.js.interfaces.JsInterfaceInjection
import android.webkit.JavascriptInterface
import androidx.annotation.Keep

class CookiesAcceptedListener(private val cookiesAcceptedCallback: () -> Unit) : JsInterfaceInjection {
    override val name: String
        get() = "CookiesAcceptedListener"

    @JavascriptInterface
    @Keep
    fun cookiesAccepted() {
        cookiesAcceptedCallback()
    }
}
