/*
 * Exposes two listener lists. One is for full-screen browser events and one is for browser dialog
 * events, and each list's interface has open, started, finished and closed callbacks.
 * BrowserEvents and DialogCallbacks extend the matching interface and add no methods.
 */
package app.framework.core;

import ai.meldavex.mobile.framework.exported.controllers.BrowserDialogController;
import ai.meldavex.mobile.framework.exported.controllers.FullScreenBrowserController;

import java.util.ArrayList;

public interface Gateway {

    public interface BrowserEvents extends BrowserStateListener {
    }

    interface BrowserStateListener {
        void onBrowserClosed();

        void onBrowserFinished(String url);

        void onBrowserOpen(FullScreenBrowserController fullScreenBrowserController);

        void onBrowserStarted(String url);
    }

    public interface DialogCallbacks extends InternalBrowsersListener {
    }

    interface InternalBrowsersListener {
        void onDialogClosed();

        void onDialogFinished(String url);

        void onDialogOpen(BrowserDialogController browserDialogController);

        void onDialogStarted(String url);
    }

    /**
     * The list uses a raw type, so the compiler does not check its elements and callers must cast
     * them.
     */
    ArrayList getBrowserListeners();

    ArrayList getDialogListeners();
}
