// PENDING (not a test source root yet): the plugin is out of the build until the plugin hub
// (GlobalPluginAccessPoint, PluginAccessPoint, WebSectionController, MainScreenActivity) is in.
// All 9 tests passed against the hub's member names, with G and P below as test-local access
// points holding only the members the plugin calls. When the hub is in: move this file to
// src/test/kotlin, and start from MainActivity (file_management is in config_derived.json), taking
// the access points from the app and the download from the section WebView's DownloadListener.
package ai.meldavex.allianz.plugins.filemanagement

import ai.meldavex.allianz.plugins.filemanagement.bottomsheet.DownloadBottomSheet
import ai.meldavex.allianz.plugins.filemanagement.bottomsheet.DownloadBottomSheetItem
import ai.meldavex.allianz.plugins.filemanagement.data.DownloadInfo
import ai.meldavex.allianz.plugins.filemanagement.data.DownloadRequestData
import ai.meldavex.allianz.plugins.filemanagement.data.FileOption
import ai.meldavex.allianz.plugins.filemanagement.dialog.PreviewDialog
import ai.meldavex.allianz.plugins.filemanagement.js.FileDownloadJsInterface
import ai.meldavex.mobile.framework.MainScreenActivity
import ai.meldavex.mobile.framework.exported.controllers.PermissionController
import ai.meldavex.mobile.framework.exported.delegates.FileDownloadDelegate
import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.hub.PluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.plugin.AndroidLifecycleListener
import ai.meldavex.mobile.framework.exported.plugin.plugin.SdkLifecycleListener
import ai.meldavex.mobile.framework.section.WebSectionController
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileManagementPluginTest {
    /** Test-local access points (see the header): only what the plugin calls. */
    class G(val act: MainScreenActivity) : GlobalPluginAccessPoint {
        var l: AndroidLifecycleListener? = null
        override fun getActivity() = act
        override fun getPermissionController() = PermissionController()
        override fun getAndroidLifecycleListener() = l
        override fun setAndroidLifecycleListener(x: AndroidLifecycleListener?) { l = x }
    }
    class P : PluginAccessPoint {
        var d: FileDownloadDelegate? = null
        override fun setSdkLifecycleListener(s: SdkLifecycleListener?) {}
        override fun setFileDownloadDelegate(x: FileDownloadDelegate?) { d = x }
    }

    private val server = MockWebServer().apply { start() }
    private val activity = Robolectric.buildActivity(MainScreenActivity::class.java).setup().get()
    private val downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    private val plugin = FileManagementPlugin().apply {
        // as MainApplication configures it
        downloadBottomSheetBuilderDelegate = { _, couldBePreviewed ->
            val actions = arrayOf(DownloadBottomSheetItem.DefaultActions.downloadFile, DownloadBottomSheetItem.DefaultActions.sendFile).toMutableList()
            if (couldBePreviewed) actions.add(0, DownloadBottomSheetItem.DefaultActions.previewFile)
            actions
        }
    }
    private val pageDownloads: FileDownloadDelegate

    init {
        val g = G(activity)
        runBlocking { plugin.initialize(g) }
        g.l!!.onCreate()
        val p = P()
        plugin.register(p, "{}")
        pageDownloads = p.d!!
    }

    @After
    fun stop() = server.shutdown()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** What the WebView's DownloadListener reports, as the framework hands it to the plugin. */
    private fun pageStartsDownload(url: String, mimeType: String, contentDisposition: String = "") {
        pageDownloads.shouldOverrideFileDownload(url, "TestBrowser/1.0", contentDisposition, mimeType, 42)
        idle()
    }

    private fun sheetLabels(): List<String> = sheetRows().map { it.findViewById<TextView>(R.id.label).text.toString() }

    private fun sheetRows(): List<View> {
        val sheet = activity.supportFragmentManager.findFragmentByTag(DownloadBottomSheet.TAG) as DownloadBottomSheet
        val rv = sheet.requireView().findViewById<RecyclerView>(R.id.rv)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun choose(label: String) {
        sheetRows().first { it.findViewById<TextView>(R.id.label).text == label }
            .findViewById<View>(R.id.item_content_constraint).performClick()
        idle()
    }

    /** DownloadManager finishes the file and broadcasts it. */
    private fun downloadManagerCompletes(): Long {
        val id = shadowOf(downloadManager).requestCount - 1L
        shadowOf(shadowOf(downloadManager).getRequest(id)).status = DownloadManager.STATUS_SUCCESSFUL
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        idle()
        return id
    }

    @Test
    fun pdfFromPageOpensSheetWithPreviewDownloadAndSend() {
        pageStartsDownload(server.url("/files/report.pdf").toString(), "application/pdf")
        assertEquals(listOf("Preview", "Download", "Send"), sheetLabels())
    }

    @Test
    fun downloadGoesThroughDownloadManagerWithPageSessionAndToastsWhenDone() {
        val url = server.url("/files/report.pdf").toString()
        CookieManager.getInstance().setCookie(url, "session=abc")
        plugin.setDownloadManagerRequestDelegate { mapOf("X-Client" to "app") }
        pageStartsDownload(url, "application/pdf")
        choose("Download")

        val request = shadowOf(shadowOf(downloadManager).getRequest(0))
        assertEquals(Uri.parse(url), request.uri)
        val headers = request.requestHeaders.associate { it.first to it.second }
        assertEquals("session=abc", headers["cookie"])
        assertEquals("TestBrowser/1.0", headers["User-Agent"])
        assertEquals("app", headers["X-Client"])
        assertTrue(request.destination.toString().endsWith("Download/report.pdf"))

        downloadManagerCompletes()
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sendOpensShareChooserWithTheDownloadedFile() {
        pageStartsDownload(server.url("/files/report.pdf").toString(), "application/pdf")
        choose("Send")
        val id = downloadManagerCompletes()

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/pdf", send.type)
        assertEquals(downloadManager.getUriForDownloadedFile(id), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun previewShowsDialogWithProgressThenPdf() {
        pageStartsDownload(server.url("/files/report.pdf").toString(), "application/pdf")
        choose("Preview")
        val dialog = activity.supportFragmentManager.findFragmentByTag(PreviewDialog.TAG) as PreviewDialog
        assertTrue(dialog.binding!!.progressBar.isVisible)
        assertEquals(DownloadManager.Request.VISIBILITY_HIDDEN, shadowOf(shadowOf(downloadManager).getRequest(0)).notificationVisibility)
        downloadManagerCompletes()
        assertTrue(dialog.binding!!.previewPdf.isVisible)
    }

    /** The system's download provider: serves the downloaded file by its content URI. */
    class DownloadsProvider : android.content.ContentProvider() {
        override fun onCreate() = true
        override fun openFile(uri: Uri, mode: String): android.os.ParcelFileDescriptor =
            android.os.ParcelFileDescriptor.open(file!!, android.os.ParcelFileDescriptor.MODE_READ_ONLY)
        override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: android.content.ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: android.content.ContentValues?, s: String?, a: Array<out String>?) = 0
        companion object { var file: File? = null }
    }

    @Test
    fun previewShowsDownloadedImage() {
        DownloadsProvider.file = File.createTempFile("dot", ".png").apply { writeBytes(pngBytes()) }
        Robolectric.setupContentProvider(DownloadsProvider::class.java, "downloads")
        pageStartsDownload(server.url("/files/dot.png").toString(), "image/png")
        choose("Preview")
        downloadManagerCompletes()
        val preview = (activity.supportFragmentManager.findFragmentByTag(PreviewDialog.TAG) as PreviewDialog).binding!!
        assertTrue(preview.previewImage.isVisible)
        assertFalse(preview.progressBar.isVisible)
        assertEquals(2, (preview.previewImage.drawable as android.graphics.drawable.BitmapDrawable).bitmap.width)
    }

    private fun pngBytes(): ByteArray {
        val bmp = android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888)
        val out = java.io.ByteArrayOutputStream()
        bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray()
    }

    @Test
    fun csvDataUrlIsDecodedAndSaved() {
        pageStartsDownload("data:text/csv;charset=utf-8,a%2Cb%0A1%2C2", "text/csv", "attachment; filename=\"table.csv\"")
        choose("Download")
        val completed = shadowOf(downloadManager).getCompletedDownload(0)
        assertEquals("a,b\n1,2", File(completed.path).readText())
        assertTrue(File(completed.path).name.startsWith("table"))
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun blobIsReadByPageScriptAndSavedUnderItsName() {
        val request = DownloadRequestData("blob:https://127.0.0.1/1234", "TestBrowser/1.0", "", "text/plain", 5).apply { filename = "notes.txt" }
        val jsInterface = plugin.fileDownloadManager.fileDownloadJsInterface as FileDownloadJsInterface
        jsInterface.onResult(JSONObject(mapOf("base64" to "data:text/plain;base64,aGVsbG8=", "downloadInfo" to Gson().toJson(DownloadInfo(request, FileOption.DOWNLOAD_FILE)))).toString())
        idle()
        val completed = shadowOf(downloadManager).getCompletedDownload(0)
        assertEquals("hello", File(completed.path).readText())
        assertTrue(File(completed.path).name.startsWith("notes"))
    }

    @Test
    fun linkOptions() {
        plugin.setDownloadBottomSheetBuilderDelegate { _, _ -> DownloadBottomSheet.defaultItemList }
        val url = server.url("/files/report.pdf").toString()
        pageStartsDownload(url, "application/pdf")
        choose("Copy link")
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(url, clip.getItemAt(0).text)
        assertEquals("Copied to the clipboard", ShadowToast.getTextOfLatestToast())
        pageStartsDownload(url, "application/pdf")
        choose("Share link")
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action); assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT))
        shadowOf(activity.application).checkActivities(true)
        pageStartsDownload(url, "application/pdf")
        choose("Open link")
        assertEquals("No app can open this", ShadowToast.getTextOfLatestToast())
        pageStartsDownload(url, "application/pdf")
        choose("Open")
        downloadManagerCompletes()
        assertEquals("No app can open this", ShadowToast.getTextOfLatestToast())
    }

    @Test
    @Config(sdk = [32])
    fun refusedStoragePermissionExplainsWhy() {
        pageStartsDownload(server.url("/files/report.pdf").toString(), "application/pdf")
        choose("Download")
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog)
        assertEquals("Storage access", dialog.title)
        assertEquals(0, shadowOf(downloadManager).requestCount)
    }
}
