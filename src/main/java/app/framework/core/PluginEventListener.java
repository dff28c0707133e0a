/*
 * Works with plugins: addPlugins takes a list, registerPlugins takes a string-to-string map, and
 * dispatchAction passes string data with a plugin id. It also combines Android and SDK lifecycle,
 * web content and file download callbacks with back-button and user-agent queries.
 */
package app.framework.core;

import ai.meldavex.mobile.framework.exported.delegates.FileDownloadDelegate;
import ai.meldavex.mobile.framework.exported.plugin.plugin.AndroidLifecycleListener;
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin;
import ai.meldavex.mobile.framework.exported.plugin.plugin.SdkLifecycleListener;
import ai.meldavex.mobile.framework.exported.plugin.plugin.SdkWebContentProvider;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.LinkedHashMap;
import java.util.List;

public interface PluginEventListener extends AndroidLifecycleListener, SdkLifecycleListener, SdkWebContentProvider, FileDownloadDelegate {
    /**
     * This is a Kotlin suspend function seen from Java. The Continuation receives the result, and
     * the returned Object is either the result or Kotlin's suspension marker.
     */
    Object initializePlugins(Continuation<? super Unit> continuation);

    String getUserAgent();

    void addPlugins(List<? extends Plugin> plugins);

    boolean onBackButton();

    void unregisterAll();

    void registerPlugins(LinkedHashMap<String, String> config);

    void dispatchAction(String pluginId, String data);
}
