/*
 * Each constant is read by Gson from the snake_case string in its SerializedName, such as
 * inapp_browser for InappBrowser.
 */
package ai.meldavex.mobile.framework.configv4.model;

import com.google.gson.annotations.SerializedName;

/** Defines how the url is presented. */
public enum ConfigV4PresentationMode {
    @SerializedName("current_webview")
    CurrentWebview,

    @SerializedName("inapp_browser")
    InappBrowser,

    @SerializedName("modal_webview")
    ModalWebview,

    @SerializedName("outside_of_app")
    OutsideOfApp
}
