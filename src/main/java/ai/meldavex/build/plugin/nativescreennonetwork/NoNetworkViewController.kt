/*
 * Builds a full-screen offline view once, from the configuration, through a chain of
 * ScreenTemplates builder calls, then registers itself for network status changes. A change to
 * NO_CONNECTION puts the view up as a native overlay. The refresh button removes it only when the
 * network controller reports CONNECTED, and runs onDismiss first. The settings button opens the
 * system wireless settings. Showing and hiding are posted to the activity's main looper, and the
 * isViewPresented flag is touched only there, so the overlay is never added or removed twice.
 */
package ai.meldavex.build.plugin.nativescreennonetwork

import ai.meldavex.build.screentemplates.ScreenTemplates
import ai.meldavex.mobile.framework.exported.controllers.NetworkController.NetworkStatus
import ai.meldavex.mobile.framework.exported.controllers.NetworkController.NetworkStatusListener
import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint
import ai.meldavex.mobile.framework.shared.getDrawable
import ai.meldavex.mobile.framework.shared.getFont
import ai.meldavex.mobile.framework.shared.toPixels
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.provider.Settings
import android.view.View

internal class NoNetworkViewController(
    private val globalAccessPoint: GlobalPluginAccessPoint,
    configuration: PluginNativeScreenNoNetwork,
    private val onDismiss: () -> Unit
) : NetworkStatusListener {

    /**
     * Bound to the main looper so overlay changes run on the UI thread, whatever thread calls
     * onStatusChanged.
     */
    private val handler: Handler = Handler(globalAccessPoint.activity.mainLooper)

    private val view: View

    /**
     * Read and written only inside blocks posted to the handler, so all checks and updates happen
     * one after another on the main thread.
     */
    private var isViewPresented: Boolean = false

    init {
        val builder = ScreenTemplates(
            globalAccessPoint.activity,
            when (configuration.template) {
                Template.SplitBackgroundFloatingItem -> ScreenTemplates.Layout.SPLIT_BACKGROUND_FLOATING_ITEM
                Template.FullBackgroundFloatingItem -> ScreenTemplates.Layout.FULL_BACKGROUND_FLOATING_ITEM
            }
        ).configureTitle(
            title = configuration.title.text,
            titleFont = globalAccessPoint.activity.getFont(
                configuration.title.textStyle.fontName
            ),
            titleTextSize = configuration.title.textStyle.fontSize.toFloat(),
            color = configuration.title.textStyle.textColor
        ).configureContent(
            content = configuration.content.text,
            typeface = globalAccessPoint.activity.getFont(
                configuration.content.textStyle.fontName
            ),
            textSize = configuration.content.textStyle.fontSize.toFloat(),
            color = configuration.content.textStyle.textColor
        ).configureButton1(
            label = configuration.refreshButton.title,
            labelColor = configuration.refreshButton.buttonStyle.labelColor,
            typeface = globalAccessPoint.activity.getFont(
                configuration.refreshButton.buttonStyle.labelFontName
            ),
            textSize = configuration.refreshButton.buttonStyle.labelFontSize.toFloat(),
            underline = configuration.refreshButton.buttonStyle.labelUnderline,
            backgroundColor = configuration.refreshButton.buttonStyle.backgroundColor,
            strokeColor = configuration.refreshButton.buttonStyle.borderColor,
            strokeWidth = configuration.refreshButton.buttonStyle.borderWidth?.let {
                // A missing border width stays null, and a present one is converted to pixels
                // using the activity's resources; the radius below is handled the same way.
                it.toPixels(globalAccessPoint.activity.resources)
            },
            cornerRadius = configuration.refreshButton.buttonStyle.radius?.let {
                it.toPixels(globalAccessPoint.activity.resources)
            },
        ) {
            // When the network is not connected, the tap does nothing and the screen stays.
            // onDismiss runs at once, while the overlay removal is posted and happens later on the
            // main thread.
            if (isNetworkConnected()) {
                onDismiss()
                dismissScreen()
            }
        }.configureButton2(
            label = configuration.settingsButton.title,
            labelColor = configuration.settingsButton.buttonStyle.labelColor,
            typeface = globalAccessPoint.activity.getFont(
                configuration.settingsButton.buttonStyle.labelFontName
            ),
            textSize = configuration.settingsButton.buttonStyle.labelFontSize.toFloat(),
            underline = configuration.settingsButton.buttonStyle.labelUnderline,
            backgroundColor = configuration.settingsButton.buttonStyle.backgroundColor,
            strokeColor = configuration.settingsButton.buttonStyle.borderColor,
            strokeWidth = configuration.settingsButton.buttonStyle.borderWidth?.let {
                it.toPixels(globalAccessPoint.activity.resources)
            },
            cornerRadius = configuration.settingsButton.buttonStyle.radius?.let {
                it.toPixels(globalAccessPoint.activity.resources)
            },
        ) {
            openNetworkSettings()
        }.configureIcon(
            iconImageDrawable = globalAccessPoint.activity.getDrawable(
                configuration.icon.filename
            ),
            color = configuration.icon.iconTintColor,
            backgroundColor = configuration.icon.iconBackgroundColor
        )

        // Color applies backgroundColor only when it is set. Image loads the named drawable and
        // silently skips it if the filename is null or getDrawable returns null. Any other type
        // leaves the layout's own background.
        when (configuration.background.backgroundType) {
            BackgroundType.Color -> {
                configuration.background.backgroundColor?.let {
                    builder.setBackgroundColor(it)
                }
            }

            BackgroundType.Image -> {
                configuration.background.backgroundImageFilename?.let { filename ->
                    globalAccessPoint.activity.getDrawable(
                        filename
                    )?.let {
                        builder.setBackgroundImage(it)
                    }
                }
            }

            else -> {}
        }

        // The tint needs both the overlay color and the opacity. Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse, which aborts construction.
        if (configuration.background.backgroundOverlayColor != null && configuration.background.backgroundOverlayOpacity != null) {
            builder.setTint(
                color = Color.parseColor(configuration.background.backgroundOverlayColor),
                opacity = configuration.background.backgroundOverlayOpacity
            )
        }

        // Built once and reused for every display, so the overlay always shows the same view
        // instance.
        view = builder.getView()

        // Registered last, after the view is assigned, so a status callback can never see an
        // unassigned view.
        globalAccessPoint.networkController.addListener(this)
    }

    private fun dismissScreen() {
        handler.post {
            // Dismissing while hidden is a no-op, which also covers repeated refresh taps.
            if (!isViewPresented) return@post

            globalAccessPoint.nativeOverlaysController.removeFullscreenOverlay(view)
            isViewPresented = false
        }
    }

    private fun displayScreen() {
        handler.post {
            // Repeated NO_CONNECTION events while the screen is up do not add the view again.
            if (isViewPresented) return@post

            isViewPresented = true
            globalAccessPoint.nativeOverlaysController.addFullscreenOverlay(view)
        }
    }

    /**
     * With no argument, these read the controller's current connectionState; with one, they test
     * the given status. Each compares for equality, so any other status makes both return false.
     */
    private fun isNetworkConnected(state: NetworkStatus? = null) = (state ?: globalAccessPoint.networkController.connectionState) == NetworkStatus.CONNECTED
    private fun isNetworkNotConnected(state: NetworkStatus? = null) = (state ?: globalAccessPoint.networkController.connectionState) == NetworkStatus.NO_CONNECTION

    private fun openNetworkSettings() {
        // Opens the system wireless settings screen from the host activity; the overlay stays in
        // place while it is open.
        val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
        globalAccessPoint.activity.startActivity(intent)
    }

    override fun onStatusChanged(status: NetworkStatus) {
        // Only a loss of connection shows the screen. Getting the connection back does not hide
        // it; the user must tap refresh.
        if (isNetworkNotConnected(status)) {
            displayScreen()
        }
    }
}
