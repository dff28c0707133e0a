/*
 * Coordinates in-app messages. It picks a pending message from the campaign manager, makes sure
 * that message's HTML assets are unpacked on disk, and hands it to the InAppDisplayer. It then
 * reports display, dismissal or error events and cleans up. Public methods mostly just post a task
 * to a private HandlerThread, where the companion's run* functions do the work one after another.
 * The id of the message on screen lives in SharedPreferences. A scheduled-display flag, a pause
 * flag and an app-active flag decide whether a pending message may appear, while a forced path
 * shows a message regardless of the first two.
 */
package ai.meldavex.inapp

import ai.meldavex.campaign.CampaignManager
import ai.meldavex.campaign.LocalTriggerManager
import ai.meldavex.event.CampaignEventManager
import ai.meldavex.grow.R
import ai.meldavex.network.RequestManager
import ai.meldavex.util.Logger
import ai.meldavex.util.NetworkStateMonitor
import ai.meldavex.util.Unzipper
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.HandlerThread
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.concurrent.CountDownLatch

/**
 * The three Boolean parameters seed the flags that displayPendingMessage checks. Every
 * collaborator is nullable, and calls through ?. are skipped when it is absent. shutdown sets the
 * collaborators back to null.
 */
open class InAppController(val inAppDisplayer: InAppDisplayer,
                      private val sharedPreferences: SharedPreferences? = null,
                      private var didDisplayScheduledMessage: Boolean = false,
                      private var isDisplayingPaused: Boolean = false,
                      private var isApplicationActive: Boolean = false,
                      initialMessage: String? = null,
                      logger: Logger? = null,
                      @get:JvmName("getRequestManager") var requestManager: RequestManager? = null,
                      @get:JvmName("getEventManager") var eventManager: CampaignEventManager? = null,
                      @get:JvmName("getCampaignManager") var campaignManager: CampaignManager? = null,
                      @get:JvmName("getLocalTriggerManager") var localTriggerManager: LocalTriggerManager? = null,
                      private val context: Context? = null,
                      @get:JvmName("getNetworkStateMonitor") var networkStateMonitor: NetworkStateMonitor? = null) {

    /**
     * Each run* function receives the controller explicitly and is only invoked from a lambda
     * posted to handler, so its body executes on the GrowInAppThread in queue order.
     */
    companion object {

        /**
         * Name of the folder created under the external cache directory; each message gets its own
         * subfolder inside it.
         */
        const val INAPP_DIRECTORY_NAME = "grow_inapps"
        /**
         * Preference key holding the id of the message currently on screen, so a controller built
         * on the same preferences reads the same id.
         */
        private const val KEY_CURRENTLY_DISPLAYED_MESSAGE = "currentlyDisplayedMessage"

        @JvmStatic
        private fun runShutdown(controller: InAppController) {
            controller.logger = null
            controller.localTriggerManager = null
            controller.campaignManager = null
            controller.requestManager = null
            controller.eventManager = null
            controller.networkStateMonitor = null
            controller.handler.removeCallbacksAndMessages(null)
            controller.clearAllAssets()
            controller.handler.looper.quit()
        }

        @JvmStatic
        private fun runSetMessageError(controller: InAppController, messageId: String, errorDescription: String) {
            controller.currentlyDisplayedMessage = null
            controller.clearAssets(messageId)
            controller.sendCampaignError(messageId, "Unable to display message, $errorDescription")
            controller.localTriggerManager?.onMessageNotDisplayed(messageId)
        }

        @JvmStatic
        private fun runDisplayPendingMessageIfNeeded(controller: InAppController) {
            controller.displayPendingMessage()
        }

        @JvmStatic
        private fun runCheckCampaignDismissed(controller: InAppController) {
            val currentlyDisplayedMessage = controller.currentlyDisplayedMessage
            if (currentlyDisplayedMessage != null) {
                controller.currentlyDisplayedMessage = null
                controller.inAppDisplayer.currentlyDisplayedMessage = null
                controller.eventManager?.sendCampaignDismissed(currentlyDisplayedMessage)
                controller.clearAssets(currentlyDisplayedMessage)
                controller.markMessageAsShown(currentlyDisplayedMessage)
            }
        }

        @JvmStatic
        private fun runSetMessageClosed(controller: InAppController, messageId: String) {
            controller.currentlyDisplayedMessage = null
            controller.clearAssets(messageId)
            controller.markMessageAsShown(messageId)
        }

        @JvmStatic
        private fun runForceDisplayMessage(controller: InAppController, messageId: String) {
            try {
                controller.downloadAssets(messageId)
            } catch (e: Throwable) {
                controller.sendCampaignError(messageId, "Unable to download landing page assets, ${e.message}")
                controller.localTriggerManager?.onMessageNotDisplayed(messageId)
                return
            }

            if (controller.currentlyDisplayedMessage == null) {
                controller.displayMessage(messageId, false)
            } else {
                val message = controller.campaignManager?.getMessage(messageId)
                if (message != null) {
                    // A triggered message gives way to the one already on screen; a message
                    // without a trigger replaces it.
                    if (message.hasTrigger) {
                        controller.logger?.d("In-app message $messageId will not be displayed because another in-app is currently displayed")
                        controller.localTriggerManager?.onMessageNotDisplayed(messageId)
                    } else {
                        // The dismiss callback supplies the id that was on screen, and that id is
                        // treated as a dismissal before the new message is shown. The stored id is
                        // not cleared first because displayMessage overwrites it right away.
                        controller.inAppDisplayer.dismiss { currentlyDisplayedMessage ->
                            controller.eventManager?.sendCampaignDismissed(currentlyDisplayedMessage)
                            controller.clearAssets(currentlyDisplayedMessage)
                            controller.markMessageAsShown(currentlyDisplayedMessage)
                            controller.displayMessage(messageId, false)
                        }
                    }
                }
            }
        }

        @JvmStatic
        private fun runResetDidDisplayMessage(controller: InAppController) {
            controller.resetDidDisplayMessage()
        }

        @JvmStatic
        private fun runSetApplicationActive(isActive: Boolean, controller: InAppController) {
            if (isActive) {
                controller.displayPendingMessage()
            } else {
                controller.resetDidDisplayMessage()
            }
        }

        @JvmStatic
        private fun runPauseDisplaying(controller: InAppController) {
            controller.isDisplayingPaused = true
        }

        @JvmStatic
        private fun runDisplayPendingMessageAsync(controller: InAppController) {
            controller.displayPendingMessage()
        }

        @JvmStatic
        private fun runResumeDisplaying(controller: InAppController) {
            controller.isDisplayingPaused = false
            controller.displayPendingMessage()
        }
    }

    /**
     * Ids collected from getPendingInAppMessages, kept without duplicates. The loop in
     * displayPendingMessage treats a null from pop as the end. The list is only touched from
     * displayPendingMessage, which runs on the handler thread.
     */
    private val inAppMessageStack = ArrayList<String>()
    /**
     * Backed by SharedPreferences rather than a field, so every read and write goes to the
     * preferences, and writing null removes the key. Without preferences it always reads null and
     * writes are dropped, so isCurrentlyDisplayingMessage is then always false.
     */
    private var currentlyDisplayedMessage: String?
        get() = sharedPreferences?.getString(KEY_CURRENTLY_DISPLAYED_MESSAGE, null)
        set(value) {
            sharedPreferences?.edit()?.
                putString(KEY_CURRENTLY_DISPLAYED_MESSAGE, value)?.
                apply()
        }

    /**
     * The setter forwards the logger to the displayer so both use the same instance. runShutdown
     * nulls it for both.
     */
    var logger: Logger? = logger
        set(value) {
            field = value
            inAppDisplayer.logger = logger
        }

    private val handler: Handler

    /**
     * The dedicated thread runs all posted work off the caller's thread; handler has to exist
     * before any public method posts to it.
     */
    init {
        val handlerThread = HandlerThread("GrowInAppThread")
        handlerThread.start()
        handler = Handler(handlerThread.looper)

        // A non-null initialMessage overwrites the persisted id; otherwise the saved id is kept.
        // The displayer is then synced from the preferences, so without preferences it starts with
        // null even when initialMessage is given.
        if (initialMessage != null) {
            currentlyDisplayedMessage = initialMessage
        }
        inAppDisplayer.currentlyDisplayedMessage = currentlyDisplayedMessage
    }

    /**
     * The id is stored before the displayer is asked to show it, so isCurrentlyDisplayingMessage
     * already holds back other messages while the display is in progress. scheduled=true also sets
     * didDisplayScheduledMessage, which keeps later messages without a trigger from appearing
     * until resetDidDisplayMessage clears it.
     */
    internal fun displayMessage(messageId: String, scheduled: Boolean = true) {
        if (scheduled) {
            didDisplayScheduledMessage = true
        }
        currentlyDisplayedMessage = messageId
        // The three callbacks handle shown, closed and failed. The close and error callbacks each
        // post their cleanup and then a pending-message check to the same handler, so the check
        // runs after the stored id has been cleared and can show the next message.
        inAppDisplayer.display(messageId, {
            setMessageDisplayed(messageId)
        }, {
            setMessageClosed(messageId)
            displayPendingMessageAsync()
        }, { errorDescription ->
            setMessageError(messageId, errorDescription)
            displayPendingMessageAsync()
        })
    }

    /**
     * Returns a folder under context.externalCacheDir, creating it on first use; returns null
     * without a context.
     */
    private fun getInappsDirectory(): File? {
        if (context != null) {
            val inappsDirectory = File(context.externalCacheDir, INAPP_DIRECTORY_NAME)
            if (!inappsDirectory.exists()) {
                inappsDirectory.mkdirs()
            }
            return inappsDirectory
        }
        return null
    }

    private fun isCurrentlyDisplayingMessage(): Boolean {
        return currentlyDisplayedMessage != null
    }

    /**
     * Deletes the message folder and everything unpacked in it. Deleting a folder that does not
     * exist is harmless.
     */
    internal fun clearAssets(messageId: String) {
        val messageDirectory = getMessageDirectory(messageId)
        messageDirectory.deleteRecursively()
    }

    private fun clearAllAssets() {
        val inappsDirectory = getInappsDirectory()
        if (inappsDirectory != null) {
            inappsDirectory.deleteRecursively()
        }
    }

    /**
     * Reports each message's error at most once: the event goes out only when the id is not yet
     * marked, and the id is marked afterwards. Example: two failed downloads of the same id send
     * one event. With no campaign manager the comparison with false fails and nothing is sent.
     */
    private fun sendCampaignError(messageId: String, errorDescription: String) {
        if (campaignManager?.isMarkedAsError(messageId) == false) {
            eventManager?.sendCampaignError(messageId, errorDescription)
            campaignManager?.markAsError(messageId)
        }
    }

    /**
     * The flag stays set while a message is stored as displayed, so going inactive during a
     * display does not clear it.
     */
    private fun resetDidDisplayMessage() {
        if (!isCurrentlyDisplayingMessage()) {
            didDisplayScheduledMessage = false
        }
    }

    private fun setMessageDisplayed(messageId: String) {
        eventManager?.sendCampaignDisplayed(messageId)
        localTriggerManager?.onMessageDisplayed(messageId)
    }

    private fun setMessageClosed(messageId: String) {
        handler.post { runSetMessageClosed(this, messageId) }
    }

    private fun setMessageError(messageId: String, errorDescription: String) {
        handler.post { runSetMessageError(this, messageId, errorDescription) }
    }

    /**
     * Repeated calls with the same value return early, so only real transitions are posted. The
     * field is written on the caller's thread, where forceDisplayMessage also reads it.
     */
    fun setApplicationActive(isActive: Boolean) {
        if (isApplicationActive == isActive) {
            return
        }

        isApplicationActive = isActive

        handler.post { runSetApplicationActive(isActive, this) }
    }

    fun displayPendingMessageIfNeeded() {
        handler.post { runDisplayPendingMessageIfNeeded(this) }
    }

    fun displayPendingMessageAsync() {
        handler.post { runDisplayPendingMessageAsync(this) }
    }

    class DownloadAssetsException(description: String) : Exception(description)

    /**
     * Blocks until the message folder holds unpacked assets, and returns at once when index.html
     * is already there. Any failure throws DownloadAssetsException. The request callback unzips
     * into the message folder, adds the bundled fonts and records any error; the latch makes this
     * thread wait for that callback.
     */
    fun downloadAssets(messageId: String) {
        if (doAssetsExists(messageId)) {
            logger?.d("Assets already exists for message $messageId")
            return
        }
        /**
         * Only a monitor that reports being disconnected makes this fail early; with no monitor
         * the request is still attempted.
         */
        if (networkStateMonitor?.isConnected == false) {
            throw DownloadAssetsException(RequestManager.ERROR_NO_INTERNET_CONNECTION)
        }

        var error: String? = null

        val countDownLatch = CountDownLatch(1)

        /**
         * Each failure path sets error: a reported error, a failed unzip (which also deletes
         * partial output) or a missing archive. Any exception while saving becomes a generic
         * message. countDown is reached on every path because the catch takes all Throwables.
         */
        requestManager?.getCampaignAssets(messageId) { archive, errorDescription ->
            if (errorDescription != null) {
                error = errorDescription
            } else if (archive != null) {
                try {
                    val messageDirectory = getMessageDirectory(messageId)

                    val unzipper = Unzipper(archive.absolutePath, messageDirectory.absolutePath)
                    if (unzipper.unzip()) {
                        copyFontsToCampaignAssetsUrl(messageDirectory)
                    } else {
                        error = "an error occurred while unzipping archive"
                        clearAssets(messageId)
                    }

                    // The archive is removed whether unzipping succeeded or not, but not when an
                    // exception skipped this line.
                    archive.delete()
                } catch (e: Throwable) {
                    error = "an error occurred while saving assets"
                }
            } else {
                error = "no asset returned"
            }
            countDownLatch.countDown()
        }

        /**
         * Waits without a timeout until the callback has run; the latch also makes the callback's
         * write to error visible here.
         */
        countDownLatch.await()

        val errorDescription = error
        if (errorDescription != null) {
            throw DownloadAssetsException(errorDescription)
        }
    }

    /**
     * Messages with a trigger are not recorded as shown. An id the campaign manager does not know
     * has no trigger here, so it is marked.
     */
    internal fun markMessageAsShown(messageId: String) {
        val message = campaignManager?.getMessage(messageId)
        val hasTrigger = (message != null && message.hasTrigger)
        if (!hasTrigger) {
            campaignManager?.markAsShown(messageId)
        }
    }

    /**
     * Replaces any existing content of file with the whole stream. The input is closed even if
     * opening the output fails.
     */
    private fun copy(inputStream: InputStream, file: File) {
        inputStream.use { _ -> FileOutputStream(file).use {
            // Copies in 16 KiB chunks until read returns -1; both streams are closed by use.
            val buffer = ByteArray(16384)
            var readBytes = inputStream.read(buffer)
            while (readBytes != -1) {
                it.write(buffer, 0, readBytes)
                readBytes = inputStream.read(buffer)
            }
        } }
    }

    /**
     * Copies the fonts bundled as raw resources into assets/fonts/ inside the message folder, next
     * to the unpacked files, overwriting copies from earlier runs. Without a context nothing is
     * copied. An exception from any copy propagates to downloadAssets, where it becomes the
     * saving-assets error.
     */
    internal fun copyFontsToCampaignAssetsUrl(campaignDirectory: File) {
        if (context != null) {
            val assetsFontDirectory = File(campaignDirectory, "assets/fonts/")
            assetsFontDirectory.mkdirs()

            var inputStream = context.resources.openRawResource(R.raw.abrilfatfaceregular)
            var file = File(assetsFontDirectory, "AbrilFatFace-Regular.otf")
            copy(inputStream, file)

            inputStream = context.resources.openRawResource(R.raw.alexbrush_regular)
            file = File(assetsFontDirectory, "AlexBrush-Regular.ttf")
            copy(inputStream, file)

            inputStream = context.resources.openRawResource(R.raw.alfaslabone_regular)
            file = File(assetsFontDirectory, "AlfaSlabOne-Regular.ttf")
            copy(inputStream, file)

            inputStream = context.resources.openRawResource(R.raw.architectsdaughter_regular)
            file = File(assetsFontDirectory, "ArchitectsDaughter-Regular.ttf")
            copy(inputStream, file)

            inputStream = context.resources.openRawResource(R.raw.avantgarde_regular)
            file = File(assetsFontDirectory, "Avantgarde-Regular.otf")
            copy(inputStream, file)

            inputStream = context.resources.openRawResource(R.raw.avenirltstd_book)
            file = File(assetsFontDirectory, "AvenirLTStd-Book.otf")
            copy(inputStream, file)

            inputStream = context.resources.openRawResource(R.raw.bigshouldersstencildisplay_regular)
            file = File(assetsFontDirectory, "BigShouldersStencilDisplay-Regular.ttf")
            copy(inputStream, file)

            inputStream = context.resources.openRawResource(R.raw.caveat_regular)
            file = File(assetsFontDirectory, "Caveat-Regular.ttf")
            copy(inputStream, file)

            inputStream = context.resources.openRawResource(R.raw.chango_regular)
            file = File(assetsFontDirectory, "Chango-Regular.ttf")
            copy(inputStream, file)

            inputStream = context.resources.openRawResource(R.raw.genos_regular)
            file = File(assetsFontDirectory, "Genos-Regular.ttf")
            copy(inputStream, file)

            inputStream = context.resources.openRawResource(R.raw.helvetica)
            file = File(assetsFontDirectory, "Helvetica.ttf")
            copy(inputStream, file)

            inputStream = context.resources.openRawResource(R.raw.lobstertwo_regular)
            file = File(assetsFontDirectory, "LobsterTwo-Regular.otf")
            copy(inputStream, file)

            inputStream = context.resources.openRawResource(R.raw.londrinashadow_regular)
            file = File(assetsFontDirectory, "LondrinaShadow-Regular.ttf")
            copy(inputStream, file)

            inputStream = context.resources.openRawResource(R.raw.luckiestguy_regular)
            file = File(assetsFontDirectory, "LuckiestGuy-Regular.ttf")
            copy(inputStream, file)

            inputStream = context.resources.openRawResource(R.raw.milonga_regular)
            file = File(assetsFontDirectory, "Milonga-Regular.ttf")
            copy(inputStream, file)

            inputStream = context.resources.openRawResource(R.raw.miltonian_regular)
            file = File(assetsFontDirectory, "Miltonian-Regular.ttf")
            copy(inputStream, file)

            inputStream = context.resources.openRawResource(R.raw.montserrat_regular)
            file = File(assetsFontDirectory, "Montserrat-Regular.otf")
            copy(inputStream, file)

            inputStream = context.resources.openRawResource(R.raw.opensans_regular)
            file = File(assetsFontDirectory, "OpenSans-Regular.ttf")
            copy(inputStream, file)

            inputStream = context.resources.openRawResource(R.raw.playfairdisplay_regular)
            file = File(assetsFontDirectory, "PlayfairDisplay-Regular.ttf")
            copy(inputStream, file)

            inputStream = context.resources.openRawResource(R.raw.proximanovaalt_regular)
            file = File(assetsFontDirectory, "ProximaNovaAlt-Regular.otf")
            copy(inputStream, file)

            inputStream = context.resources.openRawResource(R.raw.proximanovaalt_regular)
            file = File(assetsFontDirectory, "ProximaNovaAlt-Regular.otf")
            copy(inputStream, file)

            inputStream = context.resources.openRawResource(R.raw.raleway_regular)
            file = File(assetsFontDirectory, "Raleway-Regular.ttf")
            copy(inputStream, file)

            inputStream = context.resources.openRawResource(R.raw.shadowsintolight_regular)
            file = File(assetsFontDirectory, "ShadowsIntoLight-Regular.ttf")
            copy(inputStream, file)
        }
    }

    /**
     * index.html marks a finished download; when it exists, downloadAssets skips the request.
     */
    private fun doAssetsExists(messageId: String): Boolean {
        val messageDirectory = getMessageDirectory(messageId)
        val indexFile = File(messageDirectory, "index.html")
        return indexFile.exists()
    }

    /**
     * Adds new pending ids, then pops ids until one downloads. Each failed id reports an error and
     * leaves the stack, and returns only if a later getPendingInAppMessages still lists it. Ids
     * not yet popped stay for the next call.
     */
    private fun displayPendingMessage() {
        logger?.d("displayPendingMessage")

        campaignManager?.getPendingInAppMessages()?.forEach { message ->
            if (!inAppMessageStack.contains(message.id)) {
                inAppMessageStack.push(message.id)
            }
        }

        // Retrieve first message in stack that successfully passes asset downloading
        var downloadedMessageId: String? = null
        do {
            val messageId = inAppMessageStack.pop()
            if (messageId != null) {
                try {
                    downloadAssets(messageId)
                    downloadedMessageId = messageId
                    break
                } catch (e: Throwable) {
                    val description = "Unable to download in-app message assets, ${e.message}"
                    sendCampaignError(messageId, description)
                }
            }
        } while (messageId != null)

        // Present in-app
        val messageId = downloadedMessageId
        if (messageId != null) {
            val message = campaignManager?.getMessage(messageId)
            // The normal path needs all four gates open: nothing stored as displayed, no scheduled
            // display yet, not paused, and the app active. A message without a trigger counts as
            // scheduled; a triggered or unknown one does not set the flag.
            if (!isCurrentlyDisplayingMessage() && !didDisplayScheduledMessage && !isDisplayingPaused && isApplicationActive) {
                displayMessage(messageId, (message != null && !message.hasTrigger))
            } else if (message != null && message.hasTrigger) {
                forceDisplayMessage(messageId)
            }
        }
    }

    /**
     * Ids are passed through Unzipper.getSafeFileName before becoming a folder name under the
     * in-app directory.
     */
    fun getMessageDirectory(messageId: String): File {
        val safeFileName = Unzipper.getSafeFileName(messageId)
        return File(getInappsDirectory(), safeFileName)
    }

    /**
     * Acts only while an id is still stored, so a check posted after the normal close path does
     * nothing.
     */
    fun checkCampaignDismissed() {
        handler.post { runCheckCampaignDismissed(this) }
    }

    /**
     * The active check runs on the caller's thread, so an inactive app gets onMessageNotDisplayed
     * at once. The download and display happen later on the handler thread.
     */
    open fun forceDisplayMessage(messageId: String) {

        logger?.d("forceDisplayMessage($messageId)")

        if (!isApplicationActive) {
            logger?.d("In-app message $messageId will not be displayed because application is not active")
            localTriggerManager?.onMessageNotDisplayed(messageId)
            return
        }

        handler.post { runForceDisplayMessage(this, messageId) }
    }

    fun pauseDisplaying() {
        handler.post { runPauseDisplaying(this) }
    }

    fun resetDidDisplayMessageAsync() {
        handler.post { runResetDidDisplayMessage(this) }
    }

    fun resumeDisplaying() {
        handler.post { runResumeDisplaying(this) }
    }

    /**
     * Placed at the front of the queue so it runs before work already posted, and runShutdown then
     * discards that work.
     */
    fun shutdown() {
        handler.postAtFrontOfQueue { runShutdown(this) }
    }
}
