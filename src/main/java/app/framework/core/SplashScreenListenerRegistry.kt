/*
 * Keeps splash screen listeners and notifies each registered listener when the splash screen is
 * about to be shown or hidden.
 */
package app.framework.core

import app.util.CollectionUtils

class SplashScreenListenerRegistry() : SplashScreenRegistry {
    private val listeners: ArrayList<SplashScreenRegistry.SplashScreenListener> = arrayListOf()

    override fun clearListeners() {
        listeners.clear()
    }

    override fun removeListener(listener: SplashScreenRegistry.SplashScreenListener) {
        // remove drops only the first equal entry, so a listener added twice stays registered
        // once.
        this.listeners.remove(listener)
    }

    override fun notifySplashScreenHidden() {
        CollectionUtils.forEachItem(this.listeners) { it.onSplashScreenToBeHidden() }
    }

    override fun addListener(listener: SplashScreenRegistry.SplashScreenListener) {
        this.listeners.add(listener)
    }

    override fun notifySplashScreenShown() {
        CollectionUtils.forEachItem(this.listeners) { it.onSplashScreenToBeShown() }
    }

}
