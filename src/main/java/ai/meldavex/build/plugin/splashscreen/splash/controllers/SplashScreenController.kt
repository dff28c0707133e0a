/*
 * Base for the color, image and video splash controllers: it inflates one shared layout, sizes and
 * loads the optional logo after a layout pass, and shows or hides the splash by adding or removing
 * that layout's root as a fullscreen overlay. Show and hide requests go to the repository exported
 * as the splash screen listener. By default, configure() registers this controller's show and hide
 * as the repository's user listener and marks the splash hideable at once. Subclasses can override
 * configure() and the lifecycle listener.
 */
package ai.meldavex.build.plugin.splashscreen.splash.controllers

import ai.meldavex.build.plugin.splashscreen.data.SplashScreenConfig
import ai.meldavex.build.plugin.splashscreen.databinding.SplashScreenPluginLayoutBinding
import ai.meldavex.build.plugin.splashscreen.splash.SplashScreenRepository
import ai.meldavex.build.plugin.splashscreen.splash.SplashScreenRepositoryImpl
import ai.meldavex.build.plugin.splashscreen.splash.SplashViewController
import ai.meldavex.build.plugin.splashscreen.util.configure
import ai.meldavex.build.plugin.splashscreen.util.triggerOnceOnLayoutChange
import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.plugin.AndroidLifecycleListener
import ai.meldavex.mobile.framework.exported.plugin.plugin.SplashscreenListener

import android.view.LayoutInflater
import android.view.View

sealed class SplashScreenController(
    private val globalPluginAccessPoint: GlobalPluginAccessPoint,
    private val configuration: SplashScreenConfig,
) : SplashViewController() {

    override fun getExportedAndroidLifecycleListener(): AndroidLifecycleListener? = null

    private val layoutInflater: LayoutInflater = LayoutInflater.from(globalPluginAccessPoint.activity)

    /**
     * Inflated once at construction; subclass init blocks run after this and style the same views.
     */
    val binding: SplashScreenPluginLayoutBinding = SplashScreenPluginLayoutBinding
        .inflate(layoutInflater)

    // The empty click listener consumes clicks on the splash screen overlay
    private fun getView(): View = binding.root.apply {
        setOnClickListener { }
    }

    val splashScreenRepository: SplashScreenRepository = SplashScreenRepositoryImpl()

    override fun getExportedSplashScreenListener(): SplashscreenListener = splashScreenRepository

    /**
     * getView() returns the same root every time, so removal targets the instance that showing
     * added.
     */
    override fun hideSplashScreen() {
        globalPluginAccessPoint.nativeOverlaysController.removeFullscreenOverlay(getView())
    }

    override fun showSplashScreen() {
        globalPluginAccessPoint.nativeOverlaysController.addFullscreenOverlay(getView())
    }

    private fun configureLogo() {
        if (configuration.hasLogo().not()) {
            return
        }
        val layoutParameters = binding.splashLogo.layoutParams
        val logoSizePercent = configuration.requireLogoSizePercent()
        // Width and height are scaled separately, so a value of 0.25 on a 1080 by 1920 root gives
        // a 270 by 480 logo.
        val height = binding.root.height * logoSizePercent
        val width = binding.root.width * logoSizePercent
        layoutParameters.height = height.toInt()
        layoutParameters.width = width.toInt()
        binding.splashLogo.requestLayout()
        binding.splashLogo.configure(configuration.requireLogoUri())
    }

    init {
        // Set up in init so that logo sizing waits for a layout pass; before layout the root's
        // size reads as zero, which would give a zero-sized logo.
        binding.root.triggerOnceOnLayoutChange { configureLogo() }
    }

    override fun configure() {
        splashScreenRepository.setCanBeHidden(true)
        splashScreenRepository.setUserListener(object : SplashscreenListener {
            override fun onSplashScreenToBeHidden() = hideSplashScreen()
            override fun onSplashScreenToBeShown() = showSplashScreen()
        })
    }

}
