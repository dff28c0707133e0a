package util

/** Small helpers over listener lists that the framework imports under this name. */
object CollectionUtils {
    /** Calls [action] on a copy of [items], so a listener may remove itself meanwhile. */
    fun <T> forEachItem(items: Iterable<T>, action: (T) -> Unit) = items.toList().forEach(action)
}
