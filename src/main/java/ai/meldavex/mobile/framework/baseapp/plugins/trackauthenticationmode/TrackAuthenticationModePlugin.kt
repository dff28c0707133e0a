/*
 * Records whether the user last signed in by password or by biometrics and reports it to web
 * pages. It does so by running a configured JS snippet whose `$authMode` placeholder is replaced
 * with the mode's code. A biometric success sets Biometrics, a login success sets Password only
 * when no mode is set yet, and logout clears the mode. The snippet runs once on each successful
 * login in the login section and again whenever any section or the login section starts loading a
 * page. It runs only while both a mode and the raw config string are present.
 */
package ai.meldavex.mobile.framework.baseapp.plugins.trackauthenticationmode

import ai.meldavex.mobile.framework.data.login.LoginEventListener
import ai.meldavex.mobile.framework.exported.listeners.BiometricsEventListener
import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.hub.PluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin
import ai.meldavex.mobile.framework.exported.plugin.plugin.SdkLifecycleListener
import ai.meldavex.mobile.framework.exported.plugin.plugin.UserAgent
import ai.meldavex.mobile.framework.exported.plugin.plugin.UserAgentDelegate
import ai.meldavex.mobile.framework.js.injections.JsInjectionSingleShot
import ai.meldavex.mobile.framework.section.WebSectionController
import ai.meldavex.mobile.framework.section.listeners.WebSectionListener
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import logging.ConfigLogger

internal class TrackAuthenticationModePlugin : Plugin {
	override val id: String = "track_authentication_mode"

	override val info: Plugin.Info = Plugin.Info(version = "1.0.0", buildNumber = "1")

	@Serializable
	data class Config(
		@SerialName("set_auth_mode_script") val setAuthModeScript: String
	)

	private var accessPoint: PluginAccessPoint? = null
	private var authMode: AuthMode? = null
	private var biometricsListener: BiometricsEventListener? = null
	private var mConfig: String? = null

	/**
	 * The config is decoded on every call, so malformed JSON or a missing `set_auth_mode_script`
	 * key throws here. For example, the snippet `setMode('$authMode')` becomes `setMode('<code>')`
	 * with the current mode's code.
	 */
	private fun createAuthModeJsScript(configJson: String): String {
		var config: Config = Json.decodeFromString<Config>(configJson)
		return config.setAuthModeScript.replace("\$authMode", authMode?.code ?: AuthMode.Password.code)
	}

	private fun WebSectionController.executeAuthModeScriptSingleshot() {
		// Does nothing until a mode is known and config is held. Because `unregister` sets
		// `mConfig` to null, listeners still attached to sections become no-ops afterwards.
		if (authMode == null || mConfig == null) return
		runScript(JsInjectionSingleShot(createAuthModeJsScript(mConfig!!)))
	}

    override suspend fun initialize(point: GlobalPluginAccessPoint) {
        super.initialize(point)
        point.userAgentDelegate = object : UserAgentDelegate {
			override val userAgents: List<UserAgent> = listOf(
				UserAgent("FixMetrics", "3.0.0", "")
			)
		}
    }

	override fun register(accessPoint: PluginAccessPoint, config: String) {
		this.accessPoint = accessPoint
		this.mConfig = config

		// Kept in a field so `unregister` can drop it along with the controller's reference.
		biometricsListener = object : BiometricsEventListener {
			override fun onSuccessfulAuthentication() {
				authMode = AuthMode.Biometrics
				ConfigLogger.debug("AuthMode changed to $authMode")
			}
		}

		accessPoint.biometricsController.setBiometricsListener(biometricsListener)

		accessPoint.setLoginEventListener(object : LoginEventListener() {
			override fun onLoginSuccessful() {
				// If biometrics succeeded before this callback, the mode stays Biometrics rather
				// than being overwritten with Password.
				if (authMode == null) {
					authMode = AuthMode.Password
					ConfigLogger.debug("AuthMode changed to $authMode")
				}
				accessPoint.loginSectionController?.executeAuthModeScriptSingleshot()
			}

			override fun onLoggedOut() {
				ConfigLogger.debug("AuthMode changed to null")
				// Clearing the mode lets the next login choose between Password and Biometrics
				// afresh.
				authMode = null
			}
		})

		accessPoint.setSdkLifecycleListener(object : SdkLifecycleListener {
			override fun onSectionsReady(controllers: List<WebSectionController>) {
				// Config is checked once, when the sections become ready. Sections reported while
				// config is null never get a listener.
				if (mConfig != null) {
					controllers.forEach {
						it.addListener(object : WebSectionListener() {
							override fun onStarted(url: String) {
								super.onStarted(url)
								it.executeAuthModeScriptSingleshot()
							}
						})
					}
				}
			}

			override fun onLoginSectionReady(controller: WebSectionController) {
				super.onLoginSectionReady(controller)
				// Added regardless of config, because `executeAuthModeScriptSingleshot` checks the
				// config itself each time a page starts.
				controller.addListener(object : WebSectionListener() {
					override fun onStarted(url: String) {
						super.onStarted(url)
						controller.executeAuthModeScriptSingleshot()
					}
				})
			}
		})
	}

	override fun unregister() {
		biometricsListener = null
		accessPoint?.biometricsController?.setBiometricsListener(null)
		accessPoint?.setLoginEventListener(null)
		accessPoint?.setSdkLifecycleListener(null)
		mConfig = null
	}
}
