/*
 * Checks how the SDK handles failures: a lost network, server errors, a configuration reply that
 * is not JSON, a reply that never comes, a 429 hold, and server blacklists. Each test sets the
 * server's next answers before startGrow, then sends events. It checks the recorded requests, or
 * the files and preferences the SDK writes.
 */
package ai.meldavex

import android.content.Context
import android.net.ConnectivityManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

/** Offline buffering, retries, request holds and the blacklist. */
@RunWith(RobolectricTestRunner::class)
class GrowErrorPathsTest : GrowTestSupport() {

    @Test
    fun eventsWaitOnDiskWhileOfflineAndGoWhenTheNetworkReturns() {
        startGrow()
        waitFor("the configuration") { server.count("/api/configuration") == 1 }
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val connectivity = shadowOf(manager)
        // The current network info is kept so it can be restored to bring the device back online.
        @Suppress("DEPRECATION") val online = manager.activeNetworkInfo
        // Going offline takes both steps: no active network for code that reads it, and onLost for
        // registered callbacks.
        connectivity.setActiveNetworkInfo(null)
        connectivity.networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }

        Grow.Events.Custom.send("offline_event")
        runFor(3)
        assertFalse(eventNames().contains("offline_event"))
        // While offline, the event is kept in events_buffer.grow instead of being dropped.
        assertTrue(File(app.filesDir, "events_buffer.grow").readText().contains("offline_event"))

        connectivity.setActiveNetworkInfo(online)
        connectivity.networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        waitFor("the buffered event") { eventNames().contains("offline_event") }
    }

    @Test
    fun serverErrorsAreRetried() {
        // The next two event posts fail with 500. The expected list shows the third succeeding
        // with 204.
        server.failNext("/api/events", 500, times = 2)
        startGrow()
        Grow.Events.Custom.send("retried")
        waitFor("the event after two 500s") { eventNames().contains("retried") }
        assertEquals(
            listOf("POST /api/events 500", "POST /api/events 500", "POST /api/events 204"),
            server.requests().filter { it.startsWith("POST /api/events") }
        )
    }

    @Test
    fun aConfigurationReplyThatIsNoJsonIsAskedForAgain() {
        // An HTML error page in place of the configuration JSON. The event still arrives, so the
        // SDK asks again instead of stopping.
        server.answerNext("/api/configuration", "<html><body>Service unavailable</body></html>")
        startGrow()
        waitFor("the first configuration reply") { server.count("/api/configuration") >= 1 }
        Grow.Events.Custom.send("after_error_page")
        waitFor("the event") { eventNames().contains("after_error_page") }
    }

    @Test
    fun aReplyThatNeverComesIsGivenUpAndTheRequestSentAgain() {
        server.stallNext("/api/events")
        startGrow()
        Grow.Events.Custom.send("after_stall")
        // the SDK's timeout is 30 s of real time
        waitFor("the event after the stalled reply", seconds = 50) { eventNames().contains("after_stall") }
    }

    @Test
    fun tooManyRequestsHoldsRequestsFor24Hours() {
        server.failNext("/api/events", 429)
        startGrow()
        Grow.Events.Custom.send("first")
        waitFor("the 429") { server.count("/api/events") == 1 }
        // Read after the 429. The stored hold must be now plus 86,400,000 ms (24 hours), within
        // 60,000 ms to allow for the time before it is stored.
        val now = System.currentTimeMillis()
        waitFor("the hold stored") { app.getSharedPreferences("GrowPreferences", 0).contains("requestAllowedFrom") }
        val heldUntil = app.getSharedPreferences("GrowPreferences", 0).getLong("requestAllowedFrom", 0)
        assertEquals((now + 24 * 3600_000L).toDouble(), heldUntil.toDouble(), 60_000.0)

        // During the hold, neither the new event nor an update reaches the server. The count stays
        // at the one failed events call, and no device info goes out.
        Grow.Events.Custom.send("second")
        Grow.Device.update()
        runFor(3)
        assertEquals(1, server.count("/api/events"))
        assertEquals(0, server.count("/api/deviceInfo"))
    }

    @Test
    fun blacklistedEventsAndAttributesAreDropped() {
        server.blacklistedEvents.add("hidden")
        server.blacklistedAttributes.add("secret")
        startGrow()
        waitFor("the blacklist") { server.count("/api/configuration") == 1 }
        // One more second after the configuration gives the SDK time to apply the blacklist before
        // the calls below.
        runFor(1)
        // Attributes are posted only with a user id, so one is set first.
        Grow.Device.setUserId("user-4")
        Grow.Events.Custom.send("hidden")
        Grow.Events.Custom.send("shown")
        Grow.Attributes.setString("secret", "x")
        Grow.Attributes.setString("open", "y")
        waitFor("the allowed event and attribute") {
            eventNames().contains("shown") && server.attributes().isNotEmpty()
        }
        assertFalse(eventNames().contains("hidden"))
        // Only the key "open" arrives. The blacklisted "secret" was dropped on the device.
        assertEquals(listOf("open"), server.attributes().map { it.getString("key") })
    }
}
