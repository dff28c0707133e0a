/*
 * Bundles many single-method callbacks into one class: each interface method casts the held target
 * to the type it expects and forwards to a static handler, so the target must match whichever
 * callback is invoked or the cast throws. Only apply reads kind: 5 posts a gzipped log batch over
 * HTTP and maps the outcome to a backend response, and any other value folds cursor rows into a
 * map of sets keyed by event id. getScript builds page script that fills in the stored login and
 * submits the form.
 */
package ai.meldavex.allianz.plugins.nativemenu

import ai.meldavex.build.plugin.splashscreen.splash.VideoViewHelper
import ai.meldavex.build.plugin.splashscreen.splash.controllers.SplashScreenVideoController
import ai.meldavex.device.DeviceInfoManager
import ai.meldavex.mobile.framework.baseapp.plugins.forcelogout.ForceLogoutPlugin
import ai.meldavex.mobile.framework.baseapp.plugins.forcelogout.TimeoutListener
import ai.meldavex.mobile.framework.exported.plugin.plugin.NativePageProvider
import ai.meldavex.mobile.framework.js.injections.ScriptSourceDelegate

import android.database.Cursor
import android.util.Log
import android.view.View

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.firebase.perf.config.RemoteConfigManager

import g7.JsStringEscaper

import ha.p_2

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import l3.n_2

import o6.b_2

import q6.f

import app.login.session.LoginInfoRepository

import t3.r_2

import x4.d
import x4.e
import x4.i_2

internal class TimeoutEventAdapter(@JvmField val kind: Int, @JvmField val target: Any?)
    : NativePageProvider, VideoViewHelper.OnVideoErrorListener, d, TimeoutListener,
    r_2.a_2, e, SwipeRefreshLayout.f, ScriptSourceDelegate {
    override fun onVideoError() {
        SplashScreenVideoController.onVideoError(target as SplashScreenVideoController)
    }

    override fun c(task : i_2) {
        DeviceInfoManager.onDeviceInfoReceived(target as p_2, task)
    }

    override fun e(exception : Exception) {
        RemoteConfigManager.b(target as RemoteConfigManager, exception)
    }

    override fun onTimeOut() {
        ForceLogoutPlugin.onTimeOut(target as ForceLogoutPlugin)
    }

    override fun getView(index: Int, anchorId: String): View {
        return NativeMenu.getView(target as NativeMenu, index, anchorId)
    }

    override fun getScript(): String {
        // Both values are escaped before being embedded in the single-quoted literals, and
        // submission is scheduled with a 100 ms setTimeout placed after both fill calls.
        val repository = target as LoginInfoRepository
        return "window.FABuild.internal.fillUsernameInLoginForm('" + JsStringEscaper.escape(repository.username) + "');\n" +
            "window.FABuild.internal.fillPasswordInLoginForm('" + JsStringEscaper.escape(repository.password) + "');\n" +
            "setTimeout(window.FABuild.internal.submitLoginForm, 100);"
    }

    override fun apply(p0: Any?): Any? {
        when (kind) {
            5 -> {
                // Posts the gzipped JSON log batch and maps the HTTP outcome to a backend response.
                val backend = target as k3.c_2
                val request = p0 as k3.c_2.a_2
                val url = request.a
                val requestTag = k4.a_2.v("CctTransportBackend")
                if (Log.isLoggable(requestTag, Log.INFO)) {
                    Log.i(requestTag, String.format("Making request to: %s", url))
                }
                // The cast assumes an http or https URL, and openConnection only prepares the
                // connection, so network failures show up later inside the try below.
                val connection = request.a.openConnection() as HttpURLConnection
                connection.connectTimeout = 30000
                connection.readTimeout = backend.g
                connection.doOutput = true
                // Redirects are not followed automatically, so a 301, 302 or 307 is returned to
                // the caller together with its Location.
                connection.instanceFollowRedirects = false
                connection.requestMethod = "POST"
                connection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.1.4"))
                connection.setRequestProperty("Content-Encoding", "gzip")
                connection.setRequestProperty("Content-Type", "application/json")
                connection.setRequestProperty("Accept-Encoding", "gzip")
                val apiKey = request.c
                if (apiKey != null) {
                    connection.setRequestProperty("X-Goog-Api-Key", apiKey)
                }
                // Writing the body is where connecting happens, so connection failures and
                // encoding failures are both caught here; the inner use closes the gzip stream
                // first, which finishes it before the output stream is closed.
                try {
                    connection.outputStream.use { outputStream ->
                        GZIPOutputStream(outputStream).use { stream ->
                            val encoder = backend.a_5
                            val batch = request.b
                            val writer = BufferedWriter(OutputStreamWriter(stream))
                            val config = encoder.a
                            val encoderContext = f(writer, config.a, config.b, config.c, config.d)
                            encoderContext.f(batch)
                            encoderContext.h()
                            encoderContext.b.flush()
                        }
                    }
                } catch (exception: ConnectException) {
                    k4.a_2.r("CctTransportBackend", "Couldn't open connection, returning with 500", exception)
                    return k3.c_2.b_2(500, null, 0L)
                } catch (exception: UnknownHostException) {
                    k4.a_2.r("CctTransportBackend", "Couldn't open connection, returning with 500", exception)
                    return k3.c_2.b_2(500, null, 0L)
                } catch (exception: b_2) {
                    k4.a_2.r("CctTransportBackend", "Couldn't encode request, returning with 400", exception)
                    return k3.c_2.b_2(400, null, 0L)
                } catch (exception: IOException) {
                    k4.a_2.r("CctTransportBackend", "Couldn't encode request, returning with 400", exception)
                    return k3.c_2.b_2(400, null, 0L)
                }
                // Reading the status code and the body happens outside the try, so I/O errors from
                // here on propagate to the caller instead of becoming a 400 or 500.
                val responseCode = connection.responseCode
                val statusTag = k4.a_2.v("CctTransportBackend")
                if (Log.isLoggable(statusTag, Log.INFO)) {
                    Log.i(statusTag, String.format("Status Code: %d", responseCode))
                }
                k4.a_2.q(connection.getHeaderField("Content-Type"), "CctTransportBackend", "Content-Type: %s")
                k4.a_2.q(connection.getHeaderField("Content-Encoding"), "CctTransportBackend", "Content-Encoding: %s")
                // Example: a 200 with gzip Content-Encoding has its body unzipped and read for
                // nextRequestWaitMillis; a 404 returns 404 with no URL and a zero wait; a 302
                // falls through to the Location lookup below.
                if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
                    if (responseCode != 200) {
                        return k3.c_2.b_2(responseCode, null, 0L)
                    }
                    return connection.inputStream.use { inputStream ->
                        val stream = if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                            GZIPInputStream(inputStream)
                        } else {
                            inputStream
                        }
                        stream.use {
                            val nextRequestWaitMillis = n_2.a(BufferedReader(InputStreamReader(it))).a
                            k3.c_2.b_2(responseCode, null, nextRequestWaitMillis)
                        }
                    }
                }
                val location = connection.getHeaderField("Location")
                // Redirect results carry the Location header as a URL and a zero wait time.
                return k3.c_2.b_2(responseCode, URL(location), 0L)
            }
            else -> {
                // Groups the queried metadata rows by event id.
                @Suppress("UNCHECKED_CAST")
                val metadataByEvent = target as MutableMap<Long, MutableSet<r_2.b_2>>
                // Column 0 is read as the event id and columns 1 and 2 as the two strings of each
                // entry; rows sharing an id go into one set, created the first time that id
                // appears.
                val cursor = p0 as Cursor
                while (cursor.moveToNext()) {
                    val eventId = cursor.getLong(0)
                    var metadata = metadataByEvent[eventId]
                    if (metadata == null) {
                        metadata = HashSet()
                        metadataByEvent[eventId] = metadata
                    }
                    metadata.add(r_2.b_2(cursor.getString(1), cursor.getString(2)))
                }
                // Returns null because the results go into the target map; the cursor is left past
                // its last row for the caller.
                return null
            }
        }
    }
}
