/*
 * Gives a listener the SSL error together with its handler, so the listener can decide whether the
 * load proceeds or is cancelled.
 */
package app.section

import ai.meldavex.mobile.framework.section.listeners.WebSectionListener
import android.net.http.SslError
import android.webkit.SslErrorHandler

class SslErrorNotifier(private val sslError: SslError, private val sslHandler: SslErrorHandler): (Any?)->Unit {
    override fun invoke(p1: Any?) {
        (p1 as WebSectionListener).onPageSslError(sslError, sslHandler)
    }
}
