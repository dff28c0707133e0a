/*
 * Builds the config repository and controller by hand, with a creds provider over the V4 config
 * manager, and loads the bundled config_derived.json, edits of it and responses served by a
 * MockWebServer. bundledWith re-reads the asset and applies an edit. remoteVersion points
 * conf_file_url at the server and queues a copy with a chosen version and first section title, so
 * the result shows which of the two won. The server is shut down after each test.
 */
package app.config2

import ai.meldavex.mobile.framework.exported.controllers.ConfigController
import org.robolectric.RuntimeEnvironment
import app.bridge.ConfigCredsProvider
import app.config.Config
import app.config.ConfigActionBack
import app.config.ConfigActionPlugin
import app.config.ConfigTitleImage
import app.config.TitlePosition
import app.framework.core.ConfigRepositoryImpl
import assets.ContextAssetLoader
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigLoadingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val assets = ContextAssetLoader(app)
    private val server = MockWebServer()

    // The objects the Koin definitions build: SimpleService, ComposedService, ConfigController,
    // and the creds provider BryjApplication hands to the repository.
    private val repository = ConfigRepositoryImpl().apply {
        // The repository gets its credentials provider right after it is built, before any load.
        setCredentialsProvider(ConfigCredsProvider(ConfigManagerV4Impl(app, assets), app.packageName, ""))
    }
    /**
     * The controller wraps the same repository, so loads made on either are read back through the
     * controller.
     */
    private val controller = ConfigController(repository)

    @After
    fun stopServer() = server.shutdown()

    /**
     * Re-reading the asset on each call keeps one call's edits out of the next.
     */
    private fun bundledWith(edit: JsonObject.() -> Unit): JsonObject =
        JsonParser.parseString(assets.read("config_derived.json")).asJsonObject.apply(edit)

    /**
     * The source handed to the repository differs from the bundled config only in conf_file_url,
     * so a "Remote" title can only come from the server's copy.
     */
    private fun remoteVersion(version: Double): Config = runBlocking {
        server.enqueue(MockResponse().setBody(bundledWith {
            addProperty("config_version", version)
            get("sections").asJsonArray[0].asJsonObject.addProperty("title", "Remote")
        }.toString()))
        repository.loadFromSource(bundledWith { addProperty("conf_file_url", server.url("/config.json").toString()) })
    }

    @Test
    fun defaultConfigPluginRequestLoadsTheBundledConfig() {
        // The request names the bundled asset file, not a URL.
        runBlocking { controller.requestNewConfig("config_derived.json") }

        val config = controller.config!!
        assertEquals(listOf("Assurances", "Documents", "Contacts", "Menu"), config.sections.map { it.title })
        assertEquals("http://127.0.0.1:8080/assurances/", config.sections[0].url)
        assertEquals(0, config.sectionsLoading.defaultSection)
        assertEquals(null, config.login)
        assertTrue(config.plugins.keys.containsAll(listOf("url_redirect", "force_logout", "optionally_save_credentials",
            "track_authentication_mode", "custom_web_elements", "permissions", "steps_width_fix_plugin", "rib_modification",
            "login_header", "login_script", "file_management", "splashscreen", "native_screen_no_internet", "tracking_grow",
            "performance_monitoring", "native_menus", "loader")))
        // The rib_modification plugin's settings must include its url_regex.
        assertTrue(config.plugins.getValue("rib_modification").contains("url_regex"))
    }

    @Test
    fun remoteConfigWithAHigherVersionReplacesTheBundledOne() {
        val config = remoteVersion(2.0)

        assertEquals("/config.json", server.takeRequest().path)
        // 2.0 is above the bundled version of 1.0, so the served copy replaces the bundled one.
        assertEquals(2.0, config.configVersion, 0.0)
        assertEquals("Remote", config.sections[0].title)
        // The object returned by the repository must be the very one the controller exposes.
        assertSame(config, controller.config)
    }

    @Test
    fun remoteConfigWithALowerVersionOrAFailureKeepsTheBundledOne() {
        // 0.5 is below the bundled 1.0, so the first section keeps its bundled title.
        assertEquals("Assurances", remoteVersion(0.5).sections[0].title)

        // A 500 response falls back to the bundled config, whose version is 1.0.
        server.enqueue(MockResponse().setResponseCode(500))
        val config = runBlocking {
            repository.loadFromSource(bundledWith { addProperty("conf_file_url", server.url("/config.json").toString()) })
        }
        assertEquals(1.0, config.configVersion, 0.0)
        // Both loads reached the server: the lower-version fetch and the failed one.
        assertEquals(2, server.requestCount)
    }

    @Test
    fun aConfigAskedForByUrlIsFetchedFromThatUrl() {
        server.enqueue(MockResponse().setBody(bundledWith { get("sections").asJsonArray[0].asJsonObject.addProperty("title", "Fetched") }.toString()))
        // loadNewConfig fetches the given URL directly, with no conf_file_url involved.
        runBlocking { controller.loadNewConfig(server.url("/other.json").toString()) }

        assertEquals("/other.json", server.takeRequest().path)
        assertEquals("Fetched", controller.config!!.sections[0].title)
    }

    @Test
    fun headerTitleAndButtonActionsFollowTheirJsonForm() {
        // A header with a centred logo title and one right button with two states, a back action
        // and a plugin action with data.
        val header = JsonParser.parseString("""{"identifier":"h","left_buttons":[],
            "title":{"logo_filename":"logo","title_position":"center"},
            "header_style":{"background_color":"#FFFFFF","icon_default_tint_color":"#000000","icon_selected_tint_color":"#000000",
              "nav_bar_button_margins":4,"nav_bar_button_spacing":4,"nav_bar_button_size":32,"nav_bar_side_margin":8,"nav_bar_translucent":false},
            "right_buttons":[{"states_script":"","states":[
              {"identifier":"back","icon_filename":"ic_back","action":{"type":"back"}},
              {"identifier":"menu","icon_filename":"ic_menu","action":{"type":"plugin","plugin_id":"native_menus","data":{"menu":"main"}}}]}]}""")
        val config = runBlocking {
            // The header is added to the fourth section, the bundled config's last.
            repository.loadFromSource(bundledWith { get("sections").asJsonArray[3].asJsonObject.add("header", header) })
        }

        val converted = config.sections[3].header!!
        assertEquals(TitlePosition.CENTER, (converted.title as ConfigTitleImage).position)
        val actions = converted.rightButtons.single().states.map { it.action }
        // The back action is a single object, so identity is checked.
        assertSame(ConfigActionBack, actions[0])
        // The plugin action keeps its data as the JSON text of the data object.
        assertEquals(ConfigActionPlugin("native_menus", """{"menu":"main"}"""), actions[1])
    }
}
