/*
 * Captures the splash background layout from the activity when the splash screen is about to hide,
 * then lets show and hide add or remove that same layout as a fullscreen overlay; both do nothing
 * until the layout has been captured.
 */
package ai.meldavex.allianz.plugins.nativemenu

import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.plugin.SplashscreenListener

import android.widget.FrameLayout

internal class SplashScreenWrapper(private val globalAccessPoint : GlobalPluginAccessPoint)
    : SplashscreenListener, ISplashScreenWrapper {

    private var mSplashScreenLayout : FrameLayout? = null

    override fun onSplashScreenToBeShown() {  }

    override fun onSplashScreenToBeHidden() {
        mSplashScreenLayout = globalAccessPoint.activity.findViewById(ai.meldavex.build.plugin.splashscreen.R.id.splashBackground)
    }

    override fun show() {
        mSplashScreenLayout?.let { globalAccessPoint.nativeOverlaysController.addFullscreenOverlay(it) }
    }

    override fun hide() {
        mSplashScreenLayout?.let { globalAccessPoint.nativeOverlaysController.removeFullscreenOverlay(it) }
    }
}
