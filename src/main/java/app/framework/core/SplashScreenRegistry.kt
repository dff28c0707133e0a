package app.framework.core

/**
 * The splash screen's listeners (`SplashScreenRepository` to the plugin hub): told before the
 * splash screen is shown or hidden.
 */
interface SplashScreenRegistry {
    fun addListener(listener: SplashScreenListener)
    fun removeListener(listener: SplashScreenListener)
    fun clearListeners()
    fun notifySplashScreenShown()
    fun notifySplashScreenHidden()

    /**
     * show and hide only notify the listeners; nothing here shows or hides the splash screen.
     */
    fun show() = notifySplashScreenShown()
    fun hide() = notifySplashScreenHidden()
    fun clear() = clearListeners()

    interface SplashScreenListener {
        fun onSplashScreenToBeShown()
        fun onSplashScreenToBeHidden()
    }
}
