package location

/**
 * Asks the user for the location permission when a page wants the geolocation; the callback gets
 * whether it was granted.
 */
fun interface LocationDelegate {
    /**
     * The answer may come later, after the system dialog closes. The callback gets true only when
     * the permission was granted.
     */
    fun requestLocationPermission(callback: (Boolean) -> Unit)
}
