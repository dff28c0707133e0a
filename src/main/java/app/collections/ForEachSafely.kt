package app.collections

/** Runs [action] on a snapshot of the items, so an item may add or remove items meanwhile. */
inline fun <T> Iterable<T>.forEachSafely(action: (T) -> Unit) {
    // toList copies first, so items added during the loop are not visited and removed ones still
    // are.
    for (item in toList()) action(item)
}
