/*
 * Turns a config string into a running splash screen. initialize only stores the global access
 * point, so it must run before register. register parses the config, picks the controller that
 * matches the parsed type, configures it, and then hands the controller's splash and Android
 * lifecycle listeners to the two access points. unregister clears both listeners again.
 */
package ai.meldavex.build.plugin.splashscreen

import ai.meldavex.build.plugin.splashscreen.data.SplashScreenConfigColor
import ai.meldavex.build.plugin.splashscreen.data.SplashScreenConfigImage
import ai.meldavex.build.plugin.splashscreen.data.SplashScreenConfigVideo
import ai.meldavex.build.plugin.splashscreen.data.SplashScreenConfigurationParser
import ai.meldavex.build.plugin.splashscreen.splash.SplashViewController
import ai.meldavex.build.plugin.splashscreen.splash.controllers.SplashScreenColorController
import ai.meldavex.build.plugin.splashscreen.splash.controllers.SplashScreenImageController
import ai.meldavex.build.plugin.splashscreen.splash.controllers.SplashScreenVideoController
import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.hub.PluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin
import logging.ConfigLogger

class Splashscreen : Plugin

{

  private lateinit var globalAccessPoint: GlobalPluginAccessPoint

  // Kept so that unregister can clear the splash listener on the same access point. It stays null
  // until register runs, so the safe call skips it before then.
  private var mAccessPoint: PluginAccessPoint? = null

    // Built on first use, which is inside register and after initialize has set globalAccessPoint.
    // Reading it earlier throws UninitializedPropertyAccessException.
    private val parser: SplashScreenConfigurationParser by lazy { 
       SplashScreenConfigurationParser(globalAccessPoint)
    }

  private lateinit var splashViewController: SplashViewController

  override val id = "splashscreen"

  override val info: Plugin.Info = Plugin.Info(version= "1.0.6", buildNumber= "1")



   override suspend fun initialize(globalAccessPoint: GlobalPluginAccessPoint) {
        this.globalAccessPoint = globalAccessPoint
    }

  override fun register(accessPoint: PluginAccessPoint, config: String) {
     ConfigLogger.log("Timecheck register")

    this.mAccessPoint = accessPoint

    // parse config
    val splashScreenConfig = parser.parse(config)

    
    // The when has no else branch, so it must cover every subtype of the parsed config type. Each
    // branch pairs one config class with its own controller.
    splashViewController = when (splashScreenConfig) {
        is SplashScreenConfigVideo ->SplashScreenVideoController(globalPluginAccessPoint = globalAccessPoint, configuration=splashScreenConfig) 
        is SplashScreenConfigImage -> SplashScreenImageController(globalPluginAccessPoint=globalAccessPoint, configuration= splashScreenConfig)
        is SplashScreenConfigColor -> SplashScreenColorController(globalPluginAccessPoint =globalAccessPoint, configuration=splashScreenConfig) 
    }
  
    // Runs before either listener is handed out, so callbacks only reach a controller that is
    // already configured.
    splashViewController.configure()

    accessPoint.setSplashscreenListener(splashViewController.exportedSplashScreenListener)

    globalAccessPoint.setAndroidLifecycleListener(splashViewController.exportedAndroidLifecycleListener)
  }

  // Passing null detaches both listeners. The lifecycle call needs initialize to have run, because
  // globalAccessPoint is lateinit.
  override fun unregister() {

    globalAccessPoint.setAndroidLifecycleListener(null)

    mAccessPoint?.setSplashscreenListener(null)
  }

 


 }
