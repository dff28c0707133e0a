package ai.meldavex

import ai.meldavex.grow.server.GrowServer
import android.app.Activity
import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSystemClock

/**
 * Starts the Grow server stand-in on 127.0.0.1 and the SDK against it, as MainApplication does.
 * The SDK's send windows and retry delays run on Robolectric's clock, which [waitFor] advances.
 */
abstract class GrowTestSupport {
    protected val app: Application = RuntimeEnvironment.getApplication()
    protected val server = GrowServer()
    private var activity: ActivityController<Activity>? = null

    @Before
    fun startServer() {
        // MainApplication may have started the SDK already: stop it and start from a fresh install
        Grow.shutdown()
        // commit writes synchronously, so the cleared preferences are on disk before the SDK
        // starts again.
        app.getSharedPreferences("GrowPreferences", 0).edit().clear().commit()
        // Only the SDK's .grow files are deleted, so each test starts as a fresh install.
        app.filesDir.listFiles { file -> file.name.endsWith(".grow") }?.forEach { it.delete() }
        server.start()
    }

    @After
    fun stopAll() {
        Grow.shutdown()
        server.shutdown()
    }

    protected fun startGrow() {
        Grow.start(
            app,
            Grow.ConfigurationBuilder("YOUR_GROW_APP_KEY")
                .setAnalyticsEnabledByDefault(true)
                .setConfigurationDomain(server.domain)
                .setUrlProtocol("http")
                .setIsTestModeEnabled(true)
                .build()
        )
    }

    protected fun foreground() {
        // setup runs create, start and resume, so the app counts as being in the foreground.
        activity = Robolectric.buildActivity(Activity::class.java).setup()
    }

    protected fun background() {
        // Does nothing when foreground() was never called.
        activity?.pause()?.stop()
    }

    /** Advances the SDK's clock a second at a time until [condition] holds ([seconds] of real time at most). */
    protected fun waitFor(what: String, seconds: Int = 10, condition: () -> Boolean) {
        // The limit is in real time: at 50 ms of sleep per loop, 10 seconds allow at most about
        // 200 seconds of the SDK's clock.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            // Runs the work posted to the main thread before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
            // Gives the SDK's background threads real time to run between clock steps.
            Thread.sleep(50)
        }
        fail("timed out waiting for $what; server saw ${server.requests()}")
    }

    /** Lets the SDK run for [seconds] of its clock, for checks that something did not happen. */
    protected fun runFor(seconds: Int) {
        // No condition is checked here; callers assert afterwards that nothing happened.
        repeat(seconds) {
            shadowOf(Looper.getMainLooper()).idle()
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
            Thread.sleep(50)
        }
    }

    protected fun eventNames(): List<String> = server.events().map { it.getString("name") }

    /**
     * The last event with that name, or null when there is none.
     */
    protected fun event(name: String): JSONObject? = server.events().lastOrNull { it.getString("name") == name }
}
