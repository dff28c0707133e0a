/*
 * Gives the plugin hub its names for repository members, and each name forwards in one line to the
 * real member.
 */
package app.framework.core

// The names under which the plugin hub reaches the repositories' members.

@Suppress("UNCHECKED_CAST")
val Gateway.browserStateListeners: ArrayList<Gateway.BrowserStateListener>
    get() = browserListeners as ArrayList<Gateway.BrowserStateListener>

/**
 * The cast fails with ClassCastException unless dialogListeners is an ArrayList at runtime;
 * because of erasure, its element types are not checked.
 */
@Suppress("UNCHECKED_CAST")
val Gateway.listeners: ArrayList<Gateway.InternalBrowsersListener>
    get() = dialogListeners as ArrayList<Gateway.InternalBrowsersListener>

fun LocalCache.setActionVisibility(actionIndex: Int, pluginId: String, isVisible: Boolean) =
    setAction(actionIndex, pluginId, isVisible)

fun CartRepository.getCount(counterId: String): Int = getCounterValue(counterId)
fun CartRepository.count(counterId: String): Int = getCounterValue(counterId)
/**
 * setCounterValue takes the value first, so setCount("cart", 3) calls setCounterValue(3, "cart").
 * updateCount differs only in argument order.
 */
fun CartRepository.setCount(counterId: String, value: Int) = setCounterValue(value, counterId)
fun CartRepository.updateCount(value: Int, counterId: String) = setCounterValue(value, counterId)
/**
 * clear() removes the cart's listeners through clearListeners; it does not reset counter values.
 */
fun CartRepository.clear() = clearListeners()

fun InterceptorRegistry.addAll(interceptors: List<ai.meldavex.mobile.framework.interceptors.RequestInterceptor>) = addInterceptors(interceptors)
fun InterceptorRegistry.register(interceptor: ai.meldavex.mobile.framework.interceptors.RequestInterceptor) = addInterceptor(interceptor)
fun ItemLookup.interceptorsFor(index: Int): InterceptorRegistry = getInterceptors(index)
fun ItemLookup.lookup(index: Int): InterceptorRegistry = getInterceptors(index)

fun NetworkMonitor.setCallback(callback: NetworkMonitor.NetworkStatusCallback) = addListener(callback)
fun NetworkMonitor.currentState(): NetworkMonitor.NetworkState = status

/**
 * Wraps the lambda in a NativeViewListener and registers it with addListener; a null view from the
 * lambda is passed through as is.
 */
fun NativeViewRepository.setViewFactory(factory: (Int, String) -> android.view.View?) =
    addListener(NativeViewRepository.NativeViewListener { id, url -> factory(id, url) })
