/*
 * Gives NavigationRepository the names its callers use, each a one-line forward, plus a helper
 * that notifies listeners over a copy of the list.
 */
package app.framework.core

import app.navigation.RequestListener

// NavigationRepository is implemented by DeepLinkRouter (through NavigationRegistry);
// these are the names its callers use.

internal fun <T> notifyListeners(listeners: List<T>, action: (T) -> Unit) = listeners.toList().forEach(action)

/**
 * For a receiver typed as NavigationRegistry, its members of the same names win over these
 * extensions.
 */
fun NavigationRepository.getActiveIndex(): Int = count
fun NavigationRepository.switchTo(index: Int) = setCount(index)
fun NavigationRepository.onSectionSelected(index: Int) = increment(index)
fun NavigationRepository.onSameSectionSelected(index: Int) = decrement(index)
fun NavigationRepository.addListener(listener: NavigationRepository.Listener) = setCallback(listener)
fun NavigationRepository.addListener(listener: RequestListener) = setListener(listener)
fun NavigationRepository.clear() = reset()
