package app.bridge

/** Told of a tab tap: its position and whether it was already the current tab. */
interface TabBarListener {
    fun onTabSelected(position: Int, wasSelected: Boolean): Boolean
}
