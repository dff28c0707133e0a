/*
 * Lets in-app message JavaScript report campaign actions for one message and close it. Every call
 * tags its event with the messageId this bridge was built with and sends it through
 * CampaignEventManager, and the close paths hand the closing to InAppDisplayer. Null string
 * arguments from the page are logged and dropped.
 */
package ai.meldavex.inapp

import ai.meldavex.event.CampaignEventManager
import ai.meldavex.util.Logger
import ai.meldavex.util.openUrl
import android.content.Context
import android.webkit.JavascriptInterface
import androidx.annotation.Keep

@Keep
class GrowJavascriptInterface(
    private val messageId: String,
    private val eventManager: CampaignEventManager,
    private val inAppDisplayer: InAppDisplayer,
    private val context: Context,
    private val logger: Logger? = null
) {

    @JavascriptInterface
    @Keep
    fun openUrl(index: Int, actionId: String?, url: String?) {
        // The action is recorded only when both actionId and url are present; if either is
        // missing, nothing is sent.
        actionId ?: run {
            logger?.e("No actionId argument passed to JS method openUrl()")
            return
        }
        url ?: run {
            logger?.e("No url argument passed to JS method openUrl()")
            return
        }
        // The action is sent before the url is opened, so it stays recorded even when opening
        // throws and a campaign error follows.
        eventManager.sendCampaignAction(messageId, actionId, index)
        try {
            openUrl(url, context)
        } catch (t: Throwable) {
            eventManager.sendCampaignError(messageId, "couldn't open url $url")
        }
    }

    @JavascriptInterface
    @Keep
    fun closeInApp() {
        inAppDisplayer.close()
    }

    @JavascriptInterface
    @Keep
    fun sendAction(index: Int, actionId: String?) {
        actionId ?: run {
            logger?.e("No actionId argument passed to JS method sendAction()")
            return
        }
        eventManager.sendCampaignAction(messageId, actionId, index)
    }

    @JavascriptInterface
    @Keep
    fun sendClose(index: Int) {
        eventManager.sendCampaignActionClose(messageId, index)
        inAppDisplayer.close()
    }

    @JavascriptInterface
    @Keep
    fun sendRating(index: Int, rating: Int) {
        // Ratings outside 1..5, such as 0 or 6, are logged and not sent.
        if (rating < 1 || rating > 5) {
            logger?.e("Rating argument passed to JS method sendRating() should be between 1 and 5")
            return
        }
        eventManager.sendCampaignActionRating(messageId, rating, index)
    }
}
