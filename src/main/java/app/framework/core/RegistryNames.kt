package app.framework.core

import app.navigation.RequestListener

/** The interceptor list of one section (RequestInterceptorList). */
typealias RequestInterceptorRegistry = InterceptorRegistry

/**
 * The selected section and its listeners (DeepLinkRouter), under the names the presenter uses.
 */
interface NavigationRegistry : NavigationRepository {
    /**
     * As members, these defaults are chosen over NavigationCalls' extensions of the same names for
     * a NavigationRegistry.
     */
    fun getActiveIndex(): Int = count

    /** Asks the presenter to select the tab [index]. */
    fun switchTo(index: Int) = setCount(index)

    /** Records [index] as selected and tells the listeners. */
    fun onSectionSelected(index: Int) = increment(index)

    /**
     * The index is passed to decrement as its amount.
     */
    fun onSameSectionSelected(index: Int) = decrement(index)

    fun addListener(listener: NavigationRepository.Listener) = setCallback(listener)

    fun addListener(listener: RequestListener) = setListener(listener)

    fun clear() = reset()
}
