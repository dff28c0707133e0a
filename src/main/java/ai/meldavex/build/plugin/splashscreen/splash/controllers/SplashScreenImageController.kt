/*
 * Loads the configured background image into the shared layout's image view during construction;
 * overlay handling, logo sizing and the hide rules come unchanged from the base controller.
 */
package ai.meldavex.build.plugin.splashscreen.splash.controllers

import ai.meldavex.build.plugin.splashscreen.data.SplashScreenConfigImage
import ai.meldavex.build.plugin.splashscreen.util.configure
import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint

class SplashScreenImageController(
    globalPluginAccessPoint: GlobalPluginAccessPoint,
    private val configuration: SplashScreenConfigImage,
) : SplashScreenController(globalPluginAccessPoint, configuration) {

    init {
        binding.splashImage.configure(configuration.backgroundImageUri)
    }
}
