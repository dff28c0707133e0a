package ai.meldavex.mobile.framework.configv4.model;

import serialization.ConfigValue;

/** Defines how the url is presented. */
public enum ConfigV4PresentationMode {
    @ConfigValue("current_webview")
    CurrentWebview,

    @ConfigValue("inapp_browser")
    InappBrowser,

    @ConfigValue("modal_webview")
    ModalWebview,

    @ConfigValue("outside_of_app")
    OutsideOfApp
}
