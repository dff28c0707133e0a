package ai.meldavex.allianz.plugins.filemanagement.js

import ai.meldavex.allianz.plugins.filemanagement.data.DownloadInfo
import com.google.gson.Gson

/** Scripts run in the page for downloads only the page can read. */
object BasicScripts {

    /**
     * Fetches the blob URL of the download, reads it as a data URL and hands it, with the download
     * info, to [FileDownloadJsInterface].
     */
    fun getBase64StringFromBlobUrlScript(info: DownloadInfo): String {
        // Both values go through Gson, so the URL and the info land in the script as quoted,
        // escaped JSON literals.
        val downloadInfo = Gson().toJson(info)
        val url = Gson().toJson(info.requestData.url)
        // The info is stringified again, so `downloadInfo` reaches onResult as a JSON string
        // inside the JSON and must be parsed twice. Only a loaded response calls back.
        return """
            (function() {
                var xhr = new XMLHttpRequest();
                xhr.open('GET', $url, true);
                xhr.responseType = 'blob';
                xhr.onload = function() {
                    var reader = new FileReader();
                    reader.onloadend = function() {
                        ${FileDownloadJsInterface.NAME}.onResult(JSON.stringify({
                            base64: reader.result,
                            downloadInfo: JSON.stringify($downloadInfo)
                        }));
                    };
                    reader.readAsDataURL(xhr.response);
                };
                xhr.send();
            })();
        """.trimIndent()
    }
}
