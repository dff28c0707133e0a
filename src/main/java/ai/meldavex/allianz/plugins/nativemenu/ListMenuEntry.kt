/*
 * Holds one menu row's optional icon name, label text and script string, compared by value as a
 * data class.
 */
package ai.meldavex.allianz.plugins.nativemenu

data class ListMenuEntry(
    val iconName: String?,
    val text: String,
    val script: String
)
