package ai.meldavex.allianz.plugins.nativemenu

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One menu of the plugin's config (the value under its menu id): where it slides in from, how much of
 * the screen it takes, its entries and the style of its list.
 */
@Serializable
data class PluginNativeMenus(
    val items: List<NativeMenuItem>,
    @SerialName("layout_presentation") val layoutPresentation: LayoutPresentation,
    @SerialName("layout_size") val layoutSize: LayoutSize,
    @SerialName("layout_type") val layoutType: LayoutType = LayoutType.list,
    @SerialName("list_style") val listStyle: ListStyle? = null,
    @SerialName("grid_style") val gridStyle: GridStyle? = null,
)

/** A menu entry: an optional icon (a drawable by name), its title and the script it runs. */
@Serializable
data class NativeMenuItem(
    @SerialName("icon_filename") val iconFilename: String? = null,
    val title: String,
    val script: String,
)

/** The logo shown at the top of a menu: a drawable by name. */
@Serializable
data class Logo(val filename: String)
