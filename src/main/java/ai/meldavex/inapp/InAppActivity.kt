/*
 * Shows the in-app message that InAppDisplayer has marked as current in a full-screen WebView, and
 * reports its lifecycle back to the displayer. onCreate gets the managers from mainManager, builds
 * the three JavaScript bridges and loads the message's index.html. onResume then registers the
 * activity with the displayer. Closing goes through requestToClose, which plays the exit effect.
 * The activity finishes when the animation ends, and finish runs the stored completion callback.
 */
package ai.meldavex.inapp

import ai.meldavex.device.DeviceInfoManager
import ai.meldavex.event.CampaignEventManager
import ai.meldavex.event.EventManager
import ai.meldavex.mainManager
import ai.meldavex.util.Logger
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener

class InAppActivity : Activity(), AnimationListener {

    private var messageId: String? = null
    private var inAppDisplayer: InAppDisplayer? = null
    private var closeDone: (() -> Unit)? = null
    private var inAppContentView: InAppContentView? = null
    /**
     * Starts true so the first onResume reports the message as displayed. It is saved with the
     * instance state so a recreated activity does not report it twice.
     */
    private var shouldSendDisplayedEvent = true
    private var logger: Logger? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val deviceInfoManager: DeviceInfoManager? = mainManager?.deviceInfoManager
        val eventManager: CampaignEventManager? = mainManager?.campaignEventManager
        val inAppController: InAppController? = mainManager?.inAppController
        val queueEventManager: EventManager? = mainManager?.eventManager
        logger = mainManager?.logger
        inAppDisplayer = mainManager?.inAppController?.inAppDisplayer
        messageId = inAppDisplayer?.currentlyDisplayedMessage
        shouldSendDisplayedEvent = savedInstanceState?.getBoolean(KEY_SHOULD_SEND_DISPLAYED) ?: true

        // With no current message there is nothing to load, so the activity finishes at once.
        val currentMessageId = messageId
        if (currentMessageId == null) {
            inAppDisplayer?.setError("InAppDisplayer has no current message")
            finish()
            return
        }

        // The bridges below need all four managers; if any is missing, an error is reported and
        // the activity finishes.
        if (deviceInfoManager == null || eventManager == null || inAppController == null || queueEventManager == null) {
            inAppDisplayer?.setError("SDK is not properly initialised")
            finish()
            return
        }

        val deviceJSInterface = DeviceJavascriptInterface(deviceInfoManager, logger)
        val growJSInterface = GrowJavascriptInterface(
            currentMessageId,
            eventManager,
            inAppController.inAppDisplayer,
            this,
            logger
        )
        val privacyJSInterface = PrivacyJavascriptInterface(queueEventManager, deviceInfoManager)
        val webView = WebView(this, deviceJSInterface, growJSInterface, privacyJSInterface, logger)

        val contentView = InAppContentView(this, webView)
        setContentView(contentView)

        val messageIndexURL = "file:///" + inAppController.getMessageDirectory(currentMessageId) + "/index.html"
        contentView.loadUrl(messageIndexURL).also { contentView.applyEntryEffect(this) }

        inAppContentView = contentView

        logger?.d("InAppActivity created for message $messageId")
    }

    override fun onResume() {
        super.onResume()
        logger?.d("InAppActivity resumed for message $messageId")
        inAppDisplayer?.setDisplayed(this, shouldSendDisplayedEvent)
        immersiveDisplaying()
        // Cleared after the first resume, so later resumes re-register the activity without
        // repeating the displayed callback.
        shouldSendDisplayedEvent = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(KEY_SHOULD_SEND_DISPLAYED, shouldSendDisplayedEvent)
        super.onSaveInstanceState(outState)
    }

    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        finish()
    }

    override fun onAnimationRepeat(animation: Animation) {
    }

    override fun finish() {
        super.finish()
        // Turns off the system close transition. closeDone then lets the displayer run its close
        // or dismiss completion; it is null when finish was not reached through requestToClose.
        overridePendingTransition(0, 0)
        closeDone?.invoke()
    }

    override fun onBackPressed() {
        // Back first navigates within the WebView's history. Only when it cannot go back is the
        // message dismissed and the controller told.
        if (inAppContentView?.goBackIfPossible() == false) {
            inAppDisplayer?.dismiss { mainManager?.inAppController?.checkCampaignDismissed() }
        }
    }

    fun requestToClose(messageId: String, done: () -> Unit) {
        // Requests for any other message id are ignored, so a stale close cannot end a different
        // message.
        if (messageId != this.messageId) {
            logger?.e("Attempt to close InAppActivity for message $messageId while the current message is ${this.messageId}")
            return
        }
        closeDone = done
        val contentView = inAppContentView
        // If no exit effect runs, finish is called directly. A null content view skips both, so
        // the activity does not finish here.
        if (contentView?.applyExitEffect(this, this) == false) finish()
    }

    private fun immersiveDisplaying() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    companion object {
        private const val KEY_SHOULD_SEND_DISPLAYED = "shouldSendDisplayedEvent"

        fun startActivity(context: Context) {
            val intent = Intent(context, InAppActivity::class.java)
            // NEW_TASK is needed because the context may not be an Activity, for example the
            // application context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
