/*
 * Paired callbacks matching WebChromeClient's custom-view show and hide events; the show callback
 * also receives the view and its CustomViewCallback.
 */
package ai.meldavex.mobile.framework.exported.delegates;

import android.view.View;
import android.webkit.WebChromeClient;

public interface CustomViewDelegate {
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);
    void onHideCustomView();
}
