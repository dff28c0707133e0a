/*
 * Tracks the single in-app message on screen and its callbacks, and sits between the SDK and
 * InAppActivity. Each public operation is posted to the main looper, so state changes run one at a
 * time on the main thread. display starts the activity and setDisplayed links the activity back.
 * close, dismiss and setError end the message and reset all state through clearState.
 */
package ai.meldavex.inapp

import ai.meldavex.util.Logger
import android.content.Context
import android.os.Handler
import android.os.Looper

open class InAppDisplayer(
    var logger: Logger? = null,
    val context: Context
) {

    private var messageClosed: (() -> Unit)? = null
    private var messageDisplayed: (() -> Unit)? = null
    private var messageError: ((String) -> Unit)? = null
    private var inAppActivity: InAppActivity? = null

    /**
     * All state below except currentlyDisplayedMessage is touched only inside posts to this
     * handler.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Reads and writes of this field lock the instance, so other threads see the latest value.
     */
    @get:Synchronized
    @set:Synchronized
    var currentlyDisplayedMessage: String? = null

    open fun display(
        messageId: String,
        onMessageDisplayed: () -> Unit,
        onMessageClosed: () -> Unit,
        onMessageError: (String) -> Unit
    ) {
        handler.post {
            val current = currentlyDisplayedMessage
            // Only one message at a time: a display call while another message is current is
            // logged and ignored, and its callbacks never run.
            if (current != null) {
                logger?.e("message $current is already displayed")
                return@post
            }
            logger?.d("Displaying message $messageId")
            currentlyDisplayedMessage = messageId
            messageClosed = onMessageClosed
            messageDisplayed = onMessageDisplayed
            messageError = onMessageError
            try {
                InAppActivity.startActivity(context)
            } catch (t: Throwable) {
                // When the activity cannot be started, the error callback runs and the message is
                // no longer current.
                onMessageError(t.toString())
                clearState()
            }
        }
    }

    /**
     * Unlike close, dismiss runs the caller's done callback with the message id instead of the
     * stored closed callback.
     */
    open fun dismiss(done: (message: String) -> Unit) {
        handler.post {
            val current = currentlyDisplayedMessage
            if (current == null) {
                logger?.d("No message to dismiss")
                return@post
            }
            logger?.d("Dismissing message $current")
            val activity = inAppActivity
            if (activity == null) {
                logger?.d("Cannot dismiss message $current because InAppActivity is null")
                return@post
            }
            // The completion runs from the activity's finish and is reposted to the handler. State
            // is cleared only after done has received the id.
            activity.requestToClose(current) {
                handler.post {
                    done(current)
                    clearState()
                }
            }
        }
    }

    fun setDisplayed(activity: InAppActivity, notifyDisplayed: Boolean) {
        handler.post {
            val current = currentlyDisplayedMessage
            if (current == null) {
                logger?.d("No message to set displayed")
                return@post
            }
            logger?.d("Setting Activity on InAppDisplayer")
            // Stored so close and dismiss can reach the activity; until this runs, both only log
            // and return.
            inAppActivity = activity
            if (notifyDisplayed) {
                messageDisplayed?.invoke()
            }
        }
    }

    fun setError(errorDescription: String) {
        handler.post {
            val current = currentlyDisplayedMessage
            if (current == null) {
                logger?.d("No message to set error on")
                return@post
            }
            // The stored error callback receives the description, then all state resets so another
            // message can be displayed.
            messageError?.invoke(errorDescription)
            clearState()
        }
    }

    open fun close() {
        handler.post {
            val current = currentlyDisplayedMessage
            if (current == null) {
                logger?.d("No message to close")
                return@post
            }
            logger?.d("Closing message $current")
            val activity = inAppActivity
            if (activity == null) {
                logger?.d("Cannot close message $current because InAppActivity is null")
                return@post
            }
            activity.requestToClose(current) {
                handler.post {
                    messageClosed?.invoke()
                    clearState()
                }
            }
        }
    }

    private fun clearState() {
        logger?.d("Clearing InAppDisplayer state")
        // Resetting this is what lets the next display call go ahead.
        currentlyDisplayedMessage = null
        messageClosed = null
        messageDisplayed = null
        messageError = null
        inAppActivity = null
    }
}
