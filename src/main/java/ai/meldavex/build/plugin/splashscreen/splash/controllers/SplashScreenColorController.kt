/*
 * Paints the shared splash layout's background with the configured solid color during
 * construction, so the overlay already has its color before showSplashScreen adds it.
 */
package ai.meldavex.build.plugin.splashscreen.splash.controllers

import ai.meldavex.build.plugin.splashscreen.data.SplashScreenConfigColor
import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint

class SplashScreenColorController(
    globalPluginAccessPoint: GlobalPluginAccessPoint,
    private val configuration: SplashScreenConfigColor,
) : SplashScreenController(globalPluginAccessPoint, configuration) {

    init {
        binding.splashBackground.setBackgroundColor(configuration.backgroundColorInt)
    }
}
