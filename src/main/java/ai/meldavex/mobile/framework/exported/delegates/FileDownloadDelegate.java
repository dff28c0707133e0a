/*
 * Receives a download's URL, user agent, content disposition, MIME type and length, and returns a
 * boolean override decision.
 */
package ai.meldavex.mobile.framework.exported.delegates;

public interface FileDownloadDelegate {
    public boolean shouldOverrideFileDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
