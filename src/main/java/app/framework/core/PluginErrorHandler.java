/*
 * Receives plugin errors with the plugin id for the initialize, register and action stages, and
 * supplies a default View for a view id and url.
 */
package app.framework.core;

import android.view.View;

public interface PluginErrorHandler {
    View getDefaultView(int viewId, String url);

    void onActionError(String pluginId, Throwable throwable);

    void onRegisterError(String pluginId, Throwable throwable);

    void onInitializeError(String pluginId, Throwable throwable);
}
