package app.framework.core;

import android.view.View;

public interface PluginErrorHandler {
    View createView(int id, String tag);

    /**
     * The three log methods differ only in level, and each takes a message and a throwable.
     */
    void logDebug(String message, Throwable throwable);

    void logError(String message, Throwable throwable);

    void logWarning(String message, Throwable throwable);
}
