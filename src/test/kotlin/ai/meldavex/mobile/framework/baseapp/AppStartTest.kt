/*
 * Checks under Robolectric that starting the app brings up Koin with the exported controllers
 * resolvable, and that running the plugin hub's initialization leaves the config controller
 * holding a loaded config. Koin is stopped after each test so the next application start can start
 * it again.
 */
package ai.meldavex.mobile.framework.baseapp

import ai.meldavex.mobile.framework.exported.controllers.ConfigController
import ai.meldavex.mobile.framework.exported.controllers.LoginInfoController
import ai.meldavex.mobile.framework.exported.controllers.NativeViewController
import ai.meldavex.mobile.framework.exported.controllers.NetworkController
import app.framework.core.PluginEventListener
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @After
    fun stopDependencyInjection() = stopKoin()

    /** The application starts Koin, resolves the controllers and hands its plugins to the hub, which loads the bundled config. */
    @Test
    fun applicationStartsKoinAndThePluginHubLoadsTheBundledConfig() {
        // Robolectric creates the manifest's application before the test body runs, so Koin must
        // already be started when GlobalContext.get() is called below.
        assertTrue(RuntimeEnvironment.getApplication() is MainApplication)
        val koin = GlobalContext.get()
        koin.get<ConfigController>()
        // The static get() accessors must hand back the very instances Koin holds; otherwise code
        // using either path would see different controllers.
        assertEquals(koin.get<NetworkController>(), NetworkController.get())
        assertEquals(koin.get<NativeViewController>(), NativeViewController.get())
        koin.get<LoginInfoController>()

        // The hub initializes every added plugin: DefaultConfigPlugin requests config_derived.json.
        runBlocking { koin.get<PluginEventListener>().initializePlugins() }

        assertTrue(ConfigController.get().isConfigLoaded)
    }
}
