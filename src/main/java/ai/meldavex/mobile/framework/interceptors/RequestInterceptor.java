package ai.meldavex.mobile.framework.interceptors;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

/**
 * Each interceptor sees a web request before it is loaded and may answer it with its own response.
 */
public interface RequestInterceptor {
    /**
     * Allows to intercept each web request and return any web resource.
     * @param request web request that is to be loaded.
     * @return web response, chose if the webview wants to override the request.
     */
    WebResourceResponse intercept(WebResourceRequest request);
}
