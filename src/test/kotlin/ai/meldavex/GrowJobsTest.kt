/*
 * Runs each public job of the SDK once: startup and lifecycle events, custom and location events,
 * attributes, device settings, privacy requests, crash reporting, reset and shutdown, QA
 * registration and the debug screen. Each test calls startGrow, drives the SDK through the Grow
 * facade or through activities built with Robolectric, and checks the requests the server
 * recorded. Where a thing must not happen, runFor lets time pass before the negative assertion.
 */
package ai.meldavex

import ai.meldavex.device.DebugActivity
import ai.meldavex.device.QaDeviceActivity
import ai.meldavex.grow.R
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.widget.TextView
import java.io.File
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** One test per job of the SDK, each checking what the server stand-in received. */
@RunWith(RobolectricTestRunner::class)
class GrowJobsTest : GrowTestSupport() {

    @Test
    fun startSendsConfigurationLifecycleEventsAndDeviceInfo() {
        // The configuration reply carries appLaunchTimeOut 30, which must end up in
        // GrowPreferences.
        server.appLaunchTimeOut = 30
        startGrow()
        foreground()
        waitFor("Installed, Launched, Foregrounded and the device info") {
            eventNames().containsAll(listOf("Installed", "Launched", "Foregrounded")) && server.deviceInfos().isNotEmpty()
        }
        // The configuration request is always the first one the SDK sends.
        assertEquals("POST /api/configuration 200", server.requests().first())
        assertEquals(1, event("Installed")!!.getInt("type")) // APPLICATION
        assertEquals(30, app.getSharedPreferences("GrowPreferences", 0).getInt("appLaunchTimeOut", 0))
        val info = server.deviceInfos().last()
        // Defaults: analytics on, tracking not allowed.
        assertEquals(1, info.getInt("analyticsEnabled"))
        assertEquals(0, info.getInt("trackingAllowed"))
        assertTrue(server.count("/api/campaigns") >= 1)

        // Backgrounded is checked last, after the foreground events.
        background()
        waitFor("Backgrounded") { eventNames().contains("Backgrounded") }
    }

    @Test
    fun turningTheScreenKeepsTheAppInForeground() {
        startGrow()
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        waitFor("Foregrounded") { eventNames().contains("Foregrounded") }
        // Recreating the activity, as on rotation, must add neither a Backgrounded nor a second
        // Foregrounded.
        screen.recreate()
        runFor(3)
        assertEquals(listOf("Foregrounded"), eventNames().filter { it == "Foregrounded" || it == "Backgrounded" })
    }

    @Test
    fun customAndLocationEventsArePosted() {
        startGrow()
        // Event names and parameter keys arrive lowercased: Purchase as purchase, Item as item.
        Grow.Events.Custom.create("Purchase").put("Item", "book").send()
        Grow.Events.Custom.send("opened_menu")
        Grow.Events.Location.send(Location("gps").apply { time = System.currentTimeMillis(); latitude = 48.85; longitude = 2.35; accuracy = 5f; altitude = 35.0 })
        waitFor("the three events") { eventNames().containsAll(listOf("purchase", "opened_menu", "Location")) }

        assertEquals("book", event("purchase")!!.getJSONObject("parameters").getString("item"))
        assertEquals(0, event("purchase")!!.getInt("type")) // CUSTOM
        val location = event("Location")!!
        assertEquals(4, location.getInt("type")) // LOCATION
        // The location is sent with lat and lon parameters, checked to within 1e-9.
        assertEquals(48.85, location.getJSONObject("parameters").getDouble("lat"), 1e-9)
        assertEquals(2.35, location.getJSONObject("parameters").getDouble("lon"), 1e-9)
    }

    @Test
    fun attributesArePostedOnlyWithAUserId() {
        startGrow()
        Grow.Attributes.setString("plan", "gold")
        // Twelve seconds without a user id. The attribute must not be sent or buffered in that
        // time.
        runFor(12)
        // the buffer may be written (empty) by the start's blacklist pass: it must hold no attribute
        val buffer = File(app.filesDir, "attributes_buffer.grow")
        assertFalse(buffer.exists() && buffer.readText().contains("plan"))

        // Once a user id is set, attributes of all four kinds are sent.
        Grow.Device.setUserId("user-1")
        Grow.Attributes.setString("plan", "gold")
        Grow.Attributes.setNumber("age", 42)
        Grow.Attributes.setBoolean("subscribed", true)
        Grow.Attributes.setDate("since", Date(0))
        waitFor("four attributes") { server.attributes().size == 4 }

        val byKey = server.attributes().associateBy { it.getString("key") }
        // The type codes are 1 for string, 2 for number, 3 for boolean and 4 for date.
        assertEquals(listOf(1, 2, 3, 4), listOf("plan", "age", "subscribed", "since").map { byKey.getValue(it).getInt("type") })
        // A number value is sent as text, so 42 arrives as "42".
        assertEquals("42", byKey.getValue("age").getString("value"))
        assertEquals("user-1", byKey.getValue("plan").getString("userId"))
        // One attributes request in all, so the four attributes went in a single batch.
        assertEquals(0, server.count("/api/attributes") - 1) // one batch
    }

    @Test
    fun deviceSettingsArePostedAndReadBack() {
        startGrow()
        Grow.Device.setUserId("user-2")
        Grow.Device.setFirebasePushToken("token-1")
        waitFor("the device info with user and token") {
            server.deviceInfos().any { it.optString("userId") == "user-2" && it.optString("pushToken") == "token-1" }
        }
        // Turning analytics off is itself reported through a device info.
        Grow.Device.setAnalyticsEnabled(false)
        waitFor("analytics disabled") { server.deviceInfos().any { it.getInt("analyticsEnabled") == 0 } }
        // Sent with analytics off, this event must never reach the server, even after an update.
        Grow.Events.Custom.send("not_sent")
        Grow.Device.update()
        waitFor("the update") { server.deviceInfos().size >= 4 }
        runFor(3)

        assertFalse(eventNames().contains("not_sent"))
        // After a Firebase token is set, the device info reports pushType 1.
        assertEquals(1, server.deviceInfos().last().getInt("pushType"))
        assertEquals("user-2", Grow.Device.userId)
        assertFalse(Grow.Device.analyticsEnabled)
        // 36 characters, the length of a hyphenated UUID string.
        assertEquals(36, Grow.Device.deviceId.length)
        assertTrue(Grow.Device.notificationsAllowed)
    }

    @Test
    fun privacyRequestsAreSentEvenWithAnalyticsDisabled() {
        // Analytics is off before the privacy requests, yet all three events and the tracking flag
        // still reach the server.
        startGrow()
        Grow.Device.setAnalyticsEnabled(false)
        Grow.Privacy.requestToCollectData()
        Grow.Privacy.requestToEraseData()
        Grow.Privacy.requestToRemoveAccount()
        Grow.Privacy.setTrackingAllowed(true)
        waitFor("the privacy events and tracking") {
            eventNames().containsAll(listOf("Collect", "Erase", "Remove")) &&
                server.deviceInfos().any { it.getInt("trackingAllowed") == 1 }
        }
        // All three privacy events carry type 3.
        assertEquals(listOf(3, 3, 3), listOf("Collect", "Erase", "Remove").map { event(it)!!.getInt("type") }) // PRIVACY
    }

    @Test
    fun aCrashIsSentWithTheNextLaunch() {
        val original = Thread.getDefaultUncaughtExceptionHandler()
        // A no-op default handler is installed first, so that a crash passed down the handler
        // chain ends there instead of in the test runner. The finally block restores the previous
        // handler and shuts the SDK down even if an assertion fails.
        Thread.setDefaultUncaughtExceptionHandler { _, _ -> }
        try {
            crashThenRestart()
        } finally {
            Grow.shutdown()
            Thread.setDefaultUncaughtExceptionHandler(original)
        }
    }

    private fun crashThenRestart() {
        startGrow()
        waitFor("the configuration") { server.count("/api/configuration") == 1 }
        // Calls whatever default handler is in place after startGrow, as an uncaught exception
        // would.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        Grow.shutdown()
        // The crash is not sent in the session it happened in.
        assertFalse(eventNames().contains("Crashed"))

        startGrow()
        foreground()
        waitFor("Crashed and Launched") { eventNames().containsAll(listOf("Crashed", "Launched")) }
        // Crashed must arrive before the next session's Launched.
        val launched = server.events().indexOfFirst { it.getString("name") == "Launched" }
        assertTrue(server.events().indexOfFirst { it.getString("name") == "Crashed" } < launched)
    }

    @Test
    fun resetClearsTheStoredStateAndShutdownStopsTheSdk() {
        startGrow()
        Grow.Device.setUserId("user-3")
        foreground()
        waitFor("the campaign list") { File(app.filesDir, "inapp_cache.grow").exists() }
        // Reset clears the user id and the cached campaign list at once, without a wait.
        Grow.reset()
        assertNull(Grow.Device.userId)
        assertFalse(File(app.filesDir, "inapp_cache.grow").exists())

        Grow.shutdown()
        // After shutdown the device id reads as empty, and events are ignored.
        assertEquals("", Grow.Device.deviceId)
        Grow.Events.Custom.send("after_shutdown")
        runFor(3)
        assertFalse(eventNames().contains("after_shutdown"))

        // A later startGrow works again after the shutdown.
        startGrow()
        Grow.Events.Custom.send("after_restart")
        waitFor("the event after the restart") { eventNames().contains("after_restart") }
    }

    @Test
    fun aQaDeviceLinkRegistersTheDeviceAndMarksLaterRequests() {
        startGrow()
        waitFor("the configuration") { server.count("/api/configuration") == 1 }
        // A QA link carrying a name and a token opens the registration screen, which posts them
        // and reports success in text_message.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/qa?name=Tester&token=t-1"))
        val screen = Robolectric.buildActivity(QaDeviceActivity::class.java, link).setup().get()
        val message = screen.findViewById<TextView>(R.id.text_message)
        waitFor("the registration") { message.text.startsWith("You have successfully registered") }

        val registration = server.qaRegistrations().single()
        assertEquals("Tester", registration.getString("name"))
        assertEquals("t-1", registration.getString("token"))
        Grow.Events.Custom.send("from_qa")
        waitFor("the event") { eventNames().contains("from_qa") }
        // Once the device is registered, later event requests are recorded with a trailing " qa".
        assertTrue(server.requests().last { it.startsWith("POST /api/events") }.endsWith(" qa"))
    }

    @Test
    fun theDebugScreenShowsTheSdkState() {
        startGrow()
        Grow.Device.setFirebasePushToken("token-2")
        waitFor("the configuration") { server.count("/api/configuration") == 1 }
        val screen = Robolectric.buildActivity(DebugActivity::class.java).setup().get()

        // The debug screen shows the current device id, the push token, the analytics flag as
        // "True", and the API key text.
        assertEquals(Grow.Device.deviceId, screen.findViewById<TextView>(R.id.text_device_id_value).text.toString())
        assertEquals("token-2", screen.findViewById<TextView>(R.id.text_push_token_value).text.toString())
        assertEquals("True", screen.findViewById<TextView>(R.id.text_analytics_enabled_value).text.toString())
        assertEquals("YOUR_GROW_APP_KEY", screen.findViewById<TextView>(R.id.text_api_key_value).text.toString())
    }
}
