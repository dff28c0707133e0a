package e4

/** The not-null check under the name the app's Java-style code calls. */
object l {
    @JvmStatic
    fun h(value: Any?) {
        requireNotNull(value)
    }
}
