package app.framework.core

import ai.meldavex.mobile.framework.MainScreenPresenter
import ai.meldavex.mobile.framework.exported.delegates.FileDownloadDelegate

/** The plugins' download delegates, asked between the user's and the default one. */
internal val MainScreenPresenter.pageHost: FileDownloadDelegate
    get() = pluginEventListener
