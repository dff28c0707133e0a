/*
 * Drives the file management plugin inside the started MainActivity. A download begins as the
 * section WebView's DownloadListener reporting a URL. The plugin then shows a bottom sheet, whose
 * rows are read and clicked after the RecyclerView is forced through a layout pass. The chosen
 * option ends in the shadow DownloadManager, a share or view intent, the clipboard or a preview
 * dialog. Completion is played by marking the latest enqueued request successful and broadcasting
 * ACTION_DOWNLOAD_COMPLETE. JUnit builds a new instance per test, so each test gets its own
 * activity and MockWebServer, and stop shuts them down afterwards.
 */
package ai.meldavex.allianz.plugins.filemanagement

import ai.meldavex.allianz.plugins.filemanagement.bottomsheet.DownloadBottomSheet
import ai.meldavex.allianz.plugins.filemanagement.data.DownloadInfo
import ai.meldavex.allianz.plugins.filemanagement.data.DownloadRequestData
import ai.meldavex.allianz.plugins.filemanagement.data.FileOption
import ai.meldavex.allianz.plugins.filemanagement.dialog.PreviewDialog
import ai.meldavex.allianz.plugins.filemanagement.js.FileDownloadJsInterface
import ai.meldavex.mobile.framework.baseapp.MainActivity
import ai.meldavex.mobile.framework.ui.webview.CustomizableWebView
import android.Manifest
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.framework.core.PluginRepositoryImpl
import com.google.gson.Gson
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

/**
 * The file management plugin in the started app: MainActivity, its hub registering the plugins of
 * MainApplication with the bundled config_derived.json (`file_management`), and downloads started the
 * way a page starts them, through the section WebView's DownloadListener.
 */
@RunWith(RobolectricTestRunner::class)
class FileManagementPluginTest {
    /**
     * Started at construction so that server.url can hand out addresses in every test; stop shuts
     * it down.
     */
    private val server = MockWebServer().apply { start() }
    /**
     * setup runs the activity through create, start and resume. Its sections are filled in later,
     * which is why init waits.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Robolectric's shadow of this service records each enqueued request, and the tests read those
     * requests back.
     */
    private val downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    /** The plugin instance the app's hub holds. */
    private val plugin: FileManagementPlugin
        get() = PluginRepositoryImpl::class.java.getDeclaredField("plugins").apply { isAccessible = true }
            .get(activity.presenter.pluginEventListener).let { it as List<*> }
            .filterIsInstance<FileManagementPlugin>().single()

    /**
     * Downloads start from the first section's WebView, and the download JS interface is read from
     * it as well.
     */
    private val webView: CustomizableWebView get() = activity.presenter.sections.first().webView

    init {
        // The main screen applies the bundled config (read off the main thread) and builds its sections.
        val deadline = System.currentTimeMillis() + 20_000
        // Polls for at most 20 seconds of real time, idling the main looper so that results posted
        // by the off-thread config load get applied. If the deadline passes, the loop just ends.
        while (activity.presenter.sections.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            idle()
        }
    }

    @After
    fun stop() {
        server.shutdown()
        stopKoin()
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** What the WebView's DownloadListener reports, as the framework hands it to the plugin. */
    private fun pageStartsDownload(url: String, mimeType: String, contentDisposition: String = "") {
        // Arguments in listener order: url, user agent, content disposition, mime type and a
        // content length of 42. The user agent passed here is later expected as a request header.
        shadowOf(webView).downloadListener.onDownloadStart(url, "TestBrowser/1.0", contentDisposition, mimeType, 42)
        idle()
    }

    private fun sheetLabels(): List<String> = sheetRows().map { it.findViewById<TextView>(R.id.label).text.toString() }

    /**
     * Looks up the sheet by its TAG, with the cast failing if no sheet is shown. The RecyclerView
     * is measured at 1080 px wide and at most 4000 px tall and then laid out, so its rows exist as
     * children. Only rows within those 4000 px are returned.
     */
    private fun sheetRows(): List<View> {
        val sheet = activity.supportFragmentManager.findFragmentByTag(DownloadBottomSheet.TAG) as DownloadBottomSheet
        val rv = sheet.requireView().findViewById<RecyclerView>(R.id.rv)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun choose(label: String) {
        // Clicks the item_content_constraint view of the first row whose label equals label. first
        // throws if no row matches.
        sheetRows().first { it.findViewById<TextView>(R.id.label).text == label }
            .findViewById<View>(R.id.item_content_constraint).performClick()
        idle()
    }

    /** DownloadManager finishes the file and broadcasts it. */
    private fun downloadManagerCompletes(): Long {
        // The shadow's request count minus one is the id of the last enqueued request. After one
        // enqueue the count is 1, so the id is 0, which matches getRequest(0) in the tests.
        val id = shadowOf(downloadManager).requestCount - 1L
        // Marks the request successful so that a status lookup for this id reports a finished
        // download.
        shadowOf(shadowOf(downloadManager).getRequest(id)).status = DownloadManager.STATUS_SUCCESSFUL
        // The completion broadcast carries this id as EXTRA_DOWNLOAD_ID.
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        idle()
        return id
    }

    @Test
    fun pdfFromPageOpensSheetWithPreviewDownloadAndSend() {
        pageStartsDownload(server.url("/files/report.pdf").toString(), "application/pdf")
        // A PDF gets three options, in this order.
        assertEquals(listOf("Preview", "Download", "Send"), sheetLabels())
    }

    @Test
    fun downloadGoesThroughDownloadManagerWithPageSessionAndToastsWhenDone() {
        val url = server.url("/files/report.pdf").toString()
        // The page's session cookie for this URL is expected to be copied onto the DownloadManager
        // request.
        CookieManager.getInstance().setCookie(url, "session=abc")
        // The request delegate adds extra headers to the DownloadManager request. Here it adds
        // X-Client.
        plugin.setDownloadManagerRequestDelegate { mapOf("X-Client" to "app") }
        pageStartsDownload(url, "application/pdf")
        choose("Download")

        val request = shadowOf(shadowOf(downloadManager).getRequest(0))
        assertEquals(Uri.parse(url), request.uri)
        val headers = request.requestHeaders.associate { it.first to it.second }
        // The cookie header key is lowercase "cookie", while User-Agent keeps its capitals, and
        // the lookup is by exact key.
        assertEquals("session=abc", headers["cookie"])
        assertEquals("TestBrowser/1.0", headers["User-Agent"])
        assertEquals("app", headers["X-Client"])
        // The destination is the public Download directory, with the file named after the last
        // segment of the URL path.
        assertTrue(request.destination.toString().endsWith("Download/report.pdf"))

        downloadManagerCompletes()
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sendOpensShareChooserWithTheDownloadedFile() {
        pageStartsDownload(server.url("/files/report.pdf").toString(), "application/pdf")
        choose("Send")
        // Send waits for the download, so the chooser only starts after completion.
        val id = downloadManagerCompletes()

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/pdf", send.type)
        // The shared stream is the content URI DownloadManager gives for that download id.
        assertEquals(downloadManager.getUriForDownloadedFile(id), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun previewShowsDialogWithProgressThenPdf() {
        pageStartsDownload(server.url("/files/report.pdf").toString(), "application/pdf")
        choose("Preview")
        val dialog = activity.supportFragmentManager.findFragmentByTag(PreviewDialog.TAG) as PreviewDialog
        // Held: the PDF engine then loads off the main thread, and a load error closes the dialog.
        val binding = dialog.binding!!
        // While the download is pending, the dialog shows only its progress bar.
        assertTrue(binding.progressBar.isVisible)
        // A preview download is enqueued with VISIBILITY_HIDDEN, so the system's download
        // notification does not show it.
        assertEquals(DownloadManager.Request.VISIBILITY_HIDDEN, shadowOf(shadowOf(downloadManager).getRequest(0)).notificationVisibility)
        downloadManagerCompletes()
        assertTrue(binding.previewPdf.isVisible)
    }

    /** The system's download provider: serves the downloaded file by its content URI. */
    class DownloadsProvider : android.content.ContentProvider() {
        /**
         * Returning true lets the provider be set up by Robolectric.setupContentProvider.
         */
        override fun onCreate() = true
        /**
         * Serves DownloadsProvider.file read-only for any uri and mode. file must be set before
         * anything opens it.
         */
        override fun openFile(uri: Uri, mode: String): android.os.ParcelFileDescriptor =
            android.os.ParcelFileDescriptor.open(file!!, android.os.ParcelFileDescriptor.MODE_READ_ONLY)
        override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: android.content.ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: android.content.ContentValues?, s: String?, a: Array<out String>?) = 0
        /**
         * Static, so the test can hand the file to the instance Robolectric creates.
         */
        companion object { var file: File? = null }
    }

    @Test
    fun previewShowsDownloadedImage() {
        // A real 2x2 PNG, so the preview has a decodable image to show.
        DownloadsProvider.file = File.createTempFile("dot", ".png").apply { writeBytes(pngBytes()) }
        // Registered under the "downloads" authority, so a content URI on that authority is served
        // from DownloadsProvider.file.
        Robolectric.setupContentProvider(DownloadsProvider::class.java, "downloads")
        pageStartsDownload(server.url("/files/dot.png").toString(), "image/png")
        choose("Preview")
        downloadManagerCompletes()
        val preview = (activity.supportFragmentManager.findFragmentByTag(PreviewDialog.TAG) as PreviewDialog).binding!!
        assertTrue(preview.previewImage.isVisible)
        assertFalse(preview.progressBar.isVisible)
        // A width of 2 shows that the bitmap was decoded from the provider's file.
        assertEquals(2, (preview.previewImage.drawable as android.graphics.drawable.BitmapDrawable).bitmap.width)
    }

    private fun pngBytes(): ByteArray {
        // 2x2 pixels in ARGB_8888, compressed as PNG; the 100 quality argument has no effect on
        // the lossless PNG format.
        val bmp = android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888)
        val out = java.io.ByteArrayOutputStream()
        bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray()
    }

    @Test
    fun csvDataUrlIsDecodedAndSaved() {
        // A data URL with percent-encoded CSV and a content disposition that names the file.
        // Nothing is enqueued for it: the plugin decodes the data and saves the file itself.
        pageStartsDownload("data:text/csv;charset=utf-8,a%2Cb%0A1%2C2", "text/csv", "attachment; filename=\"table.csv\"")
        // text/csv gets no Preview option, only Download and Send.
        assertEquals(listOf("Download", "Send"), sheetLabels())
        choose("Download")
        // The saved file is recorded as a completed download, index 0 in the shadow.
        val completed = shadowOf(downloadManager).getCompletedDownload(0)
        assertEquals("a,b\n1,2", File(completed.path).readText())
        // Only the prefix taken from the content disposition is checked.
        assertTrue(File(completed.path).name.startsWith("table"))
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun blobIsReadByPageScriptAndSavedUnderItsName() {
        // A blob URL, with filename set on the request data, which is what names the saved file.
        val request = DownloadRequestData("blob:https://127.0.0.1/1234", "TestBrowser/1.0", "", "text/plain", 5).apply { filename = "notes.txt" }
        val jsInterface = webView.jsInterfaces.filterIsInstance<FileDownloadJsInterface>().single()
        // Plays what the page script returns for a blob. base64 holds the content as a base64 data
        // URL, and downloadInfo holds the request and FileOption.DOWNLOAD_FILE serialized with
        // Gson.
        jsInterface.onResult(JSONObject(mapOf("base64" to "data:text/plain;base64,aGVsbG8=", "downloadInfo" to Gson().toJson(DownloadInfo(request, FileOption.DOWNLOAD_FILE)))).toString())
        idle()
        val completed = shadowOf(downloadManager).getCompletedDownload(0)
        assertEquals("hello", File(completed.path).readText())
        assertTrue(File(completed.path).name.startsWith("notes"))
    }

    @Test
    fun linkOptionsCopyShareAndOpenTheLink() {
        // The builder delegate returns defaultItemList in place of the per-type options, which
        // adds the link choices used here.
        plugin.setDownloadBottomSheetBuilderDelegate { _, _ -> DownloadBottomSheet.defaultItemList }
        val url = server.url("/files/report.pdf").toString()
        // A new download is started before each choice, so each choice is made on a fresh sheet.
        pageStartsDownload(url, "application/pdf")
        choose("Copy link")
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(url, clip.getItemAt(0).text)
        assertEquals("Copied to the clipboard", ShadowToast.getTextOfLatestToast())
        pageStartsDownload(url, "application/pdf")
        choose("Share link")
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action); assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT))
        pageStartsDownload(url, "application/pdf")
        choose("Open link")
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action); assertEquals(Uri.parse(url), view.data)
        // From here on, startActivity throws when no activity resolves the intent. Open link then
        // has to fall back to the toast.
        shadowOf(activity.application).checkActivities(true)
        pageStartsDownload(url, "application/pdf")
        choose("Open link")
        assertEquals("No app can open this", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun openShowsTheDownloadedFileInAViewerOrToastsWithoutOne() {
        // Open is one of the options in defaultItemList, which is why the delegate is set.
        plugin.setDownloadBottomSheetBuilderDelegate { _, _ -> DownloadBottomSheet.defaultItemList }
        val url = server.url("/files/report.pdf").toString()
        pageStartsDownload(url, "application/pdf")
        choose("Open")
        // Open waits for completion before starting the viewer.
        val id = downloadManagerCompletes()
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(downloadManager.getUriForDownloadedFile(id), view.data)
        // The viewer intent carries both the downloaded file's content URI and the download's mime
        // type.
        assertEquals("application/pdf", view.type)
        shadowOf(activity.application).checkActivities(true)
        pageStartsDownload(url, "application/pdf")
        choose("Open")
        // With checkActivities on, no viewer resolves, and the completion ends in the toast.
        downloadManagerCompletes()
        assertEquals("No app can open this", ShadowToast.getTextOfLatestToast())
    }

    /** Robolectric here has API 35 only: the device's API level is set to 32 for this job. */
    @Test
    fun storagePermissionIsAskedUpToApi32AndRefusedExplainsWhy() {
        // The sheet is shown before the API level changes; only the choice runs at 32.
        pageStartsDownload(server.url("/files/report.pdf").toString(), "application/pdf")
        // Replaces the static SDK_INT value so that the code path for API 32 and below asks for
        // READ_EXTERNAL_STORAGE.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
        try {
            choose("Download")
            val asked = shadowOf(activity).lastRequestedPermission
            assertTrue(Manifest.permission.READ_EXTERNAL_STORAGE in asked.requestedPermissions)
            // Replies to the request with every permission denied.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
            idle()
        } finally {
            // Restored in finally, so a failed assertion inside the try cannot leave SDK_INT at
            // 32.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog)
        assertEquals("Storage access", dialog.title)
        // A refusal explains itself in a "Storage access" dialog and enqueues nothing.
        assertEquals(0, shadowOf(downloadManager).requestCount)
    }
}
