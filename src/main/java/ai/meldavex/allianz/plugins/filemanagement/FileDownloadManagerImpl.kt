/*
 * Carries a download request from the web layer to its result on the device. onDownloadRequest
 * gives each request a calendar mime type where it fits and lets the request-data delegate replace
 * or cancel it. It then picks a filename and runs one option, either a forced one or one chosen
 * from a bottom sheet. Link options go straight to the helper. File options check storage
 * permission in a coroutine on the activity's lifecycleScope and hand a DownloadInfo to the
 * downloader. The downloader reports back through the listener callbacks, and downloadMap, keyed
 * by download id, ties each completion back to the option the user chose.
 */
package ai.meldavex.allianz.plugins.filemanagement

import ai.meldavex.allianz.plugins.filemanagement.FileDownloadManager.Resources
import ai.meldavex.allianz.plugins.filemanagement.bottomsheet.DownloadBottomSheet
import ai.meldavex.allianz.plugins.filemanagement.data.DownloadInfo
import ai.meldavex.allianz.plugins.filemanagement.data.DownloadOption
import ai.meldavex.allianz.plugins.filemanagement.data.DownloadRequestData
import ai.meldavex.allianz.plugins.filemanagement.data.FileOption
import ai.meldavex.allianz.plugins.filemanagement.data.LinkOption
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadBottomSheetBuilderDelegate
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadFilenameDelegate
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadForceOptionDelegate
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadManagerRequestDelegate
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadProcessDelegate
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadRequestDataDelegate
import ai.meldavex.allianz.plugins.filemanagement.delegate.impl.DownloadBottomSheetBuilderDelegateImpl
import ai.meldavex.allianz.plugins.filemanagement.delegate.impl.DownloadFilenameDelegateImpl
import ai.meldavex.allianz.plugins.filemanagement.delegate.impl.DownloadForceOptionDelegateImpl
import ai.meldavex.allianz.plugins.filemanagement.delegate.impl.DownloadManagerRequestDelegateImpl
import ai.meldavex.allianz.plugins.filemanagement.delegate.impl.DownloadProcessDelegateImpl
import ai.meldavex.allianz.plugins.filemanagement.delegate.impl.DownloadRequestDataDelegateImpl
import ai.meldavex.allianz.plugins.filemanagement.delegate.impl.FileDownloadDelegateImpl
import ai.meldavex.allianz.plugins.filemanagement.download.DownloadReceiver
import ai.meldavex.allianz.plugins.filemanagement.download.Downloader
import ai.meldavex.allianz.plugins.filemanagement.download.DownloaderImpl
import ai.meldavex.allianz.plugins.filemanagement.error.PreviewError
import ai.meldavex.allianz.plugins.filemanagement.helper.FileDownloadHelper
import ai.meldavex.allianz.plugins.filemanagement.helper.FileDownloadHelperImpl
import ai.meldavex.allianz.plugins.filemanagement.js.FileDownloadJsInterface
import ai.meldavex.allianz.plugins.filemanagement.listener.OnDownloadListener
import ai.meldavex.allianz.plugins.filemanagement.listener.OnDownloadRequestListener
import ai.meldavex.allianz.plugins.filemanagement.permission.PermissionDialog
import ai.meldavex.allianz.plugins.filemanagement.preview.PreviewManager
import ai.meldavex.allianz.plugins.filemanagement.preview.PreviewManagerImpl
import ai.meldavex.allianz.plugins.filemanagement.util.DownloadManagerUtil
import ai.meldavex.allianz.plugins.filemanagement.util.versionCodeIsOrAbove
import ai.meldavex.mobile.framework.MainScreenActivity
import ai.meldavex.mobile.framework.exported.controllers.PermissionController.PermissionRequestStatus
import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.DownloadManager
import android.content.Context.DOWNLOAD_SERVICE
import android.os.Build

import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Implements the two listener interfaces as well as the manager, so the collaborators built below
 * receive `this` and their callbacks land in this class.
 */
class FileDownloadManagerImpl(
    private val globalPluginAccessPoint: GlobalPluginAccessPoint
) : FileDownloadManager, OnDownloadRequestListener, OnDownloadListener {

    /** External related */
    private var _resources: Resources? = null // For exported resources override

    // Without override, these initial resources will be returned instead
    private val initialResources: Resources by lazy {
        // Built from the activity only on the first read of resources that finds no override.
        Resources(globalPluginAccessPoint.activity)
    }

    /**
     * Both permission names are held in fields so that the list sent to requestPermission and the
     * key read back in isStorageAccessPermissionGranted are the same strings.
     */
    private val writeExternalStorage = WRITE_EXTERNAL_STORAGE
    private val readExternalStorage = READ_EXTERNAL_STORAGE

    /** DownloadManager related */

    override val fileDownloadDelegate: FileDownloadDelegateImpl by lazy {
        FileDownloadDelegateImpl(this)
    }

    override val fileDownloadJsInterface: FileDownloadJsInterface by lazy {
        FileDownloadJsInterface()
    }

    /**
     * These delegate defaults are replaced through the setters at the end of the class. Each
     * setter takes effect for requests made after it is called.
     */
    private var mDownloadRequestDataDelegate: DownloadRequestDataDelegate = DownloadRequestDataDelegateImpl()
    private var mDownloadProcessDelegate: DownloadProcessDelegate = DownloadProcessDelegateImpl()
    private var mDownloadManagerRequestDelegate: DownloadManagerRequestDelegate = DownloadManagerRequestDelegateImpl()
    private var mDownloadBottomSheetBuilderDelegate: DownloadBottomSheetBuilderDelegate = DownloadBottomSheetBuilderDelegateImpl()
    private var mDownloadFilenameDelegate: DownloadFilenameDelegate = DownloadFilenameDelegateImpl()
    private var mDownloadForceOptionDelegate: DownloadForceOptionDelegate = DownloadForceOptionDelegateImpl()

    /**
     * The `as?` cast gives null instead of throwing, and that nullable manager is shared by the
     * preview manager, the helper and the downloader.
     */
    private val downloadManager: DownloadManager? by lazy {
        globalPluginAccessPoint.activity.getSystemService(DOWNLOAD_SERVICE) as? DownloadManager
    }
    private val previewManager: PreviewManager by lazy {
        PreviewManagerImpl(globalPluginAccessPoint, downloadManager, this)
    }

    private val fileDownloadHelper: FileDownloadHelper by lazy {
        FileDownloadHelperImpl(globalPluginAccessPoint, previewManager, downloadManager, this)
    }

    /**
     * Handles failures thrown inside coroutines launched with this handler. A PreviewError shows
     * the preview-specific text and anything else shows the generic error text, then the stack
     * trace is printed.
     */
    private val exceptionHandler: CoroutineExceptionHandler by lazy {
        object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                fileDownloadHelper.makeToast(if (exception is PreviewError) resources.previewError else resources.error)
                exception.printStackTrace()
            }
        }
    }

    /**
     * Holds a reference to the lazy downloader, so registering the receiver also creates the
     * downloader if it does not exist yet.
     */
    private val downloadReceiver: DownloadReceiver by lazy {
        DownloadReceiver(downloader, globalPluginAccessPoint)
    }

    /**
     * Receives the process and request delegates as they are at first access. Later replacements
     * are pushed in by their setters.
     */
    private val downloader: Downloader by lazy {
        DownloaderImpl(
            globalPluginAccessPoint,
            downloadManager,
            fileDownloadJsInterface,
            this@FileDownloadManagerImpl,
            mDownloadProcessDelegate,
            mDownloadManagerRequestDelegate
        )
    }

    /**
     * Filled by onDownloadAdded and read by onDownloadComplete to recover which option started a
     * given download id.
     */
    private val downloadMap = mutableMapOf<Long, DownloadInfo>()

    /**
     * Returns true without asking on API 33 and above. Otherwise it suspends on the permission
     * request for both storage permissions. On refusal it shows the permission dialog with an
     * empty callback and returns false, so the caller starts no download.
     */
    private suspend fun checkPermission(): Boolean {
        // From API 33 the public Downloads need no storage permission: nothing to ask.
        if (versionCodeIsOrAbove(Build.VERSION_CODES.TIRAMISU)) return true
        val permissionsResponse =
            globalPluginAccessPoint.permissionController.requestPermission(
                listOf(
                    writeExternalStorage,
                    readExternalStorage
                )
            )
        return if (isStorageAccessPermissionGranted(permissionsResponse)) {
            true
        } else {
            PermissionDialog.show(
                globalPluginAccessPoint.activity,
                PermissionDialog.Data(
                    resources.permissionDialogTitle,
                    resources.permissionDialogMessage,
                    resources.permissionDialogSubmit,
                ), {}
            )
            false
        }
    }

    /**
     * Link options never start a download. Each of the three values maps to exactly one helper
     * call on the same request data.
     */
    private fun finishWithoutDownload(
        downloadRequestData: DownloadRequestData,
        option: LinkOption
    ) {
        when (option) {
            LinkOption.COPY_LINK -> fileDownloadHelper.copyLink(downloadRequestData)
            LinkOption.SHARE_LINK -> fileDownloadHelper.shareLink(downloadRequestData)
            LinkOption.OPEN_LINK -> fileDownloadHelper.openLink(downloadRequestData)
        }
    }

    /**
     * A request whose url contains both "BEGIN" and "CALENDAR", with mimeType "text/plain", comes
     * back as a copy with "text/calendar". Every other request is returned as the same instance,
     * unchanged.
     */
    private fun fixRequestData(downloadRequestData: DownloadRequestData): DownloadRequestData {
        val newRequestData =
            if (isIcs(downloadRequestData.url) && downloadRequestData.mimeType != "text/calendar") {
                downloadRequestData.copy(mimeType = "text/calendar")
            } else {
                downloadRequestData
            }
        return newRequestData
    }

    /**
     * A case-sensitive substring test on the whole string, in any position, so a url holding
     * "begin:vcalendar" in lower case does not match.
     */
    private fun isIcs(content: String): Boolean =
        content.contains("BEGIN") && content.contains("CALENDAR")

    /**
     * Up to API 28 every requested permission must be granted, and an empty map counts as granted
     * because all() is true on no values. On API 29 to 32 only the read permission matters, so a
     * response of write DENIED and read GRANTED gives true. Above that, access is always treated
     * as granted.
     */
    private fun isStorageAccessPermissionGranted(
        requestPermissionsResponse: Map<String, PermissionRequestStatus>
    ) =
        when {
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.P -> {
                requestPermissionsResponse.values.all { it == PermissionRequestStatus.GRANTED }
            }

            Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 -> {
                requestPermissionsResponse[readExternalStorage] == PermissionRequestStatus.GRANTED
            }

            else -> true
        }

    private fun processFileDownloadRequest(
        downloadRequestData: DownloadRequestData,
        fileOption: FileOption,
        canPreview: Boolean
    ) {
        // A preview of content that cannot be previewed throws here, synchronously, before any
        // dialog is shown or download is started.
        if (fileOption == FileOption.PREVIEW_FILE && !canPreview) {
            throw PreviewError()
        }
        if (fileOption == FileOption.PREVIEW_FILE) {
            // The preview dialog opens before the permission check and the download, so it is
            // already visible while they run.
            previewManager.showDialog()
        }
        val downloadInfo =
            DownloadInfo(
                requestData = downloadRequestData,
                option = fileOption
            )
        // Runs on the activity's lifecycleScope, which cancels the permission wait and the
        // download call when the activity is destroyed. Failures are routed to exceptionHandler.
        globalPluginAccessPoint.activity.lifecycleScope.launch(exceptionHandler) {
            if (checkPermission()) {
                downloader.download(downloadInfo)
            }
        }
    }

    private fun setUpDownloadOptionPicker(downloadRequestData: DownloadRequestData) {
        with(downloadRequestData) {
            // Computed once and shared by the item list, the forced-option check and the option
            // handler, so all three agree on whether a preview is possible.
            val canPreview = PreviewManager.canPreview(this)
            val itemList = mDownloadBottomSheetBuilderDelegate.getItemList(this, canPreview)

            // Basically workflow of the filemanagement to handle options of files and links
            val processOption: (option: DownloadOption) -> Unit = { option: DownloadOption ->
                when (option) {
                    is FileOption ->
                        processFileDownloadRequest(this, option, canPreview)
                    is LinkOption ->
                        finishWithoutDownload(this, option)
                }
            }

            // Skip the bottomSheetDialog if an option is forced
            val optionShouldBeForced = mDownloadForceOptionDelegate.getOptionShouldBeForced(this, canPreview)
            // A forced option is processed at once, and the return skips building the sheet
            // entirely.
            if (optionShouldBeForced != null) {
                processOption(optionShouldBeForced)
                return
            }

            // Configure bottomSheetDialog and show
            val bottomSheetDialog = DownloadBottomSheet.Builder()
                .withContext(globalPluginAccessPoint.activity as MainScreenActivity)
                .withData(itemList)
                .setTitleText(filename)
                .onDownloadOptionChoose(processOption)

            bottomSheetDialog.show()
        }
    }

    /** External variables implementations */
    override var resources: Resources
        get() = _resources ?: initialResources
        set(value) {
            // Stores the override. The getter falls back to initialResources only while no
            // override has been set.
            _resources = value
        }

    /** Implementation of DownloadListeners */
    override fun onDownloadAdded(downloadId: Long, downloadInfo: DownloadInfo) {
        downloadMap[downloadId] = downloadInfo
    }

    override fun onDownloadComplete(downloadId: Long) {
        // An id this manager never recorded is reported as a download error, and no file action
        // follows.
        val downloadInfo = downloadMap[downloadId] ?: run { onDownloadError(); return }
        val fileOption = downloadInfo.option
        // This mime type comes from the request data, so it may be the "text/calendar" value set
        // by fixRequestData.
        val basicMimeType = downloadInfo.requestData.mimeType
        // The first three options pass the id and mime type to the helper. DOWNLOAD_FILE only
        // confirms completion with a toast.
        when (fileOption) {
            FileOption.PREVIEW_FILE -> fileDownloadHelper.previewFile(downloadId, basicMimeType)
            FileOption.OPEN_FILE -> fileDownloadHelper.openFile(downloadId, basicMimeType)
            FileOption.SEND_FILE -> fileDownloadHelper.sendFile(downloadId, basicMimeType)
            FileOption.DOWNLOAD_FILE -> fileDownloadHelper.showDownloadCompleteToast()
        }
    }

    override fun onDownloadError() {
        fileDownloadHelper.makeToast(resources.downloadError)
    }

    /** Request listeners implementation */
    override fun onDownloadRequest(requestData: DownloadRequestData) {
        with(requestData) {
            // The fix runs first so the request-data delegate sees the corrected mime type. A null
            // from the delegate ends the request silently, with no sheet and no toast.
            val fixedDownloadRequestData = fixRequestData(this)
            val downloadRequestData: DownloadRequestData =
                mDownloadRequestDataDelegate.shouldOverrideDownloadRequestData(fixedDownloadRequestData)
                    ?: return // Download process canceled

            val guessedFileName =
                DownloadManagerUtil.guessFilename(downloadRequestData)
            // The delegate gets the guessed name and may keep or replace it. The result is written
            // into the request data before the picker uses it as the sheet title.
            downloadRequestData.filename = mDownloadFilenameDelegate.getFilename(downloadRequestData, guessedFileName)

            setUpDownloadOptionPicker(downloadRequestData)
        }
    }

    /** Implementation of DownloadListeners */
    override fun onDownloadStarted(downloadInfo: DownloadInfo) {
        // The download info is not used here. Every started download shows the same downloading
        // toast.
        fileDownloadHelper.makeToast(resources.downloading)
    }

    /** Register and unregister receivers */
    override fun registerBroadCastReceiver() {
        // The downloader built for the receiver is the same instance that the listener callbacks
        // and the delegate setters work with.
        downloadReceiver.selfRegister()
    }

    override fun unregisterBroadcastReceiver() {
        downloadReceiver.selfUnregister()
    }

    /** Exported FileDownloadDelegates setters */
    override fun setDownloadBottomSheetBuilderDelegate(delegate: DownloadBottomSheetBuilderDelegate) {
        mDownloadBottomSheetBuilderDelegate = delegate
    }

    override fun setDownloadFilenameDelegate(delegate: DownloadFilenameDelegate) {
        mDownloadFilenameDelegate = delegate
    }

    override fun setDownloadForceOptionDelegate(delegate: DownloadForceOptionDelegate) {
        mDownloadForceOptionDelegate = delegate
    }

    override fun setDownloadManagerRequestDelegate(delegate: DownloadManagerRequestDelegate) {
        mDownloadManagerRequestDelegate = delegate
        // The downloader already holds the old delegate, so it must be updated as well. Reaching
        // it here creates the downloader if it does not exist yet.
        downloader.downloadManagerRequestDelegate = delegate
    }

    override fun setDownloadProcessDelegate(delegate: DownloadProcessDelegate) {
        mDownloadProcessDelegate = delegate
        // Same as the request delegate: both the stored field and the downloader's copy are
        // replaced.
        downloader.downloadProcessDelegate = delegate
    }

    override fun setDownloadRequestDataDelegate(delegate: DownloadRequestDataDelegate) {
        mDownloadRequestDataDelegate = delegate
    }
}
