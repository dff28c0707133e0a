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
     * Suspend function that completes through the continuation once the listener is ready.
     */
    Object awaitReady(Continuation<? super Unit> continuation);

    String getId();

    void loadPlugins(List<? extends Plugin> plugins);

    boolean onBackButton();

    void release();

    /**
     * A LinkedHashMap keeps headers in insertion order.
     */
    void setHeaders(LinkedHashMap headers);

    void setProperty(String key, String value);
}
