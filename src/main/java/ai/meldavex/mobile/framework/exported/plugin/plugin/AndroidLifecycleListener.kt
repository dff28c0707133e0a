package ai.meldavex.mobile.framework.exported.plugin.plugin

/** The host activity's lifecycle, as a plugin sees it. */
interface AndroidLifecycleListener {
    fun onCreate() {}

    fun onStart() {}

    fun onResume() {}

    fun onPause() {}

    fun onStop() {}

    fun onDestroy() {}
}
