package app.framework.core

import app.navigation.RequestListener

// NavigationRepository / NavigationRegistry is ProgressTracker (implemented by DeepLinkRouter);
// these are the names its callers use.

internal fun <T> notifyListeners(listeners: List<T>, action: (T) -> Unit) = listeners.toList().forEach(action)

fun ProgressTracker.getActiveIndex(): Int = count
fun ProgressTracker.switchTo(index: Int) = setCount(index)
fun ProgressTracker.onSectionSelected(index: Int) = increment(index)
fun ProgressTracker.onSameSectionSelected(index: Int) = decrement(index)
fun ProgressTracker.addListener(listener: ProgressTracker.Listener) = setCallback(listener)
fun ProgressTracker.addListener(listener: RequestListener) = setListener(listener)
fun ProgressTracker.clear() = reset()
