/*
 * Decodes the plugin's JSON configuration at registration and builds the event and user
 * controllers from it. It then hooks into the SDK lifecycle to instrument web sections. When
 * regular sections become ready, each one receives the user ID if there is one, and any section
 * with configured page-view or click events gets the JS bridge plus the bundled script. The login
 * section is handled the same way through login-specific checks, a logout resets the user ID, and
 * unregister detaches both listeners.
 */
package ai.meldavex.build.plugin.tracking.grow

import ai.meldavex.mobile.framework.data.login.LoginEventListener
import ai.meldavex.mobile.framework.exported.plugin.hub.PluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin
import ai.meldavex.mobile.framework.exported.plugin.plugin.SdkLifecycleListener
import ai.meldavex.mobile.framework.js.injections.JsInjection
import ai.meldavex.mobile.framework.js.injections.JsInjectionTyped
import ai.meldavex.mobile.framework.section.WebSectionController
import android.content.Context
import kotlinx.serialization.json.Json
import logging.ConfigLogger

class TrackingGrow(
    private val context: Context,
    private val growSDKWrapper: GrowSDKWrapper = GrowSDKWrapper()
) : Plugin {

    override val id get() = "tracking_grow"

    override val info
        get() = Plugin.Info(
            version = "1.0.2",
            buildNumber = "1"
        )

    /**
     * These lateinit fields are set only in register; reading any of them earlier, including from
     * unregister, throws UninitializedPropertyAccessException.
     */
    private lateinit var accessPoint: PluginAccessPoint
    private lateinit var configuration: PluginTrackingGrow
    private lateinit var userController: UserController
    /**
     * Public so the JS bridges can reach it through their TrackingGrow reference.
     */
    lateinit var eventController: EventController

    override fun register(
        accessPoint: PluginAccessPoint,
        config: String
    ) {
        this.accessPoint = accessPoint
        // A malformed or mismatched config makes decodeFromString throw, leaving the controllers
        // below uninitialized.
        this.configuration = Json.decodeFromString(config)
        eventController =
            EventController(
                configuration,
                growSDKWrapper
            )
        userController =
            UserController(
                configuration,
                growSDKWrapper
            )

        // The raw script is read once per register call, and the same text is injected into every
        // instrumented section.
        val script = context.resources.openRawResource(R.raw.script).bufferedReader().use { it.readText() }

        accessPoint.sdkLifecycleListener = object : SdkLifecycleListener {
            override fun onSectionsReady(controllers: List<WebSectionController>) {
                // When an ID exists it is applied to every section, whether or not that section
                // has events.
                if (userController.hasUserId()) {
                    controllers.forEach {
                        userController.processUserId(it)
                    }
                }

                // The list position is the section index used for event lookups, so the third
                // controller is matched against events configured for index 2.
                controllers.forEachIndexed { index, controller ->
                    if (eventController.hasPageViewEvent(index.toLong()) ||
                        eventController.hasClickEvent(index.toLong())
                    ) {
                        ConfigLogger.log(
                            "Injecting plugin script for section $index"
                        )
                        // Interface and script are added together because the script runs at start
                        // and calls into "tracking_grow"; either one alone reports nothing.
                        controller.addInterface(
                            SectionJsInterface(
                                index,
                                this@TrackingGrow,
                                controller
                            )
                        )
                        controller.addInjection(
                            JsInjectionTyped(
                                script,
                                JsInjection.RunType.Start
                            )
                        )
                    }

                    // Click listeners are added only when click events exist, so a section with
                    // only page-view events gets the bridge but no listeners.
                    if (eventController.hasClickEvent(index.toLong())) {
                        ConfigLogger.log(
                            "Registering click listeners for section $index"
                        )
                        eventController.registerOnClickListeners(controller)
                    }
                }
            }

            override fun onLoginSectionReady(controller: WebSectionController) {
                // Unlike onSectionsReady, the login section calls processUserId without checking
                // hasUserId first.
                userController.processUserId(controller)

                if (eventController.hasLoginPageViewEvent() ||
                    eventController.hasLoginClickEvent()
                ) {
                    ConfigLogger.log(
                        "Injecting base script for login section"
                    )
                    controller.addInterface(
                        LoginJsInterface(
                            this@TrackingGrow,
                            controller
                        )
                    )
                    controller.addInjection(
                        JsInjectionTyped(
                            script,
                            JsInjection.RunType.Start
                        )
                    )
                }

                if (eventController.hasLoginClickEvent()) {
                    ConfigLogger.log(
                        "Registering click listeners for login section"
                    )
                    eventController.registerOnClickListeners(controller)
                }
            }

        }

        // Only logout is overridden; the reset affects the hasUserId check made on the next
        // onSectionsReady.
        accessPoint.loginEventListener = object : LoginEventListener() {
            override fun onLoggedOut() {
                userController.resetUserId()
            }
        }

        this.accessPoint = accessPoint
    }

    /**
     * Clearing both listeners stops further section and login callbacks, but interfaces and
     * scripts already added to sections are not removed here.
     */
    override fun unregister() {
        accessPoint.sdkLifecycleListener = null
        accessPoint.loginEventListener = null
    }
}
