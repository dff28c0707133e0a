package ai.meldavex.allianz.plugins.nativemenu

import android.graphics.Typeface
import android.graphics.drawable.Drawable

/**
 * Paired Default/Selected values style a row by selection state; chevron is the row's chevron
 * drawable and may be null.
 */
data class ListMenuItemsStyle(
    val itemBackgroundDefault: Int,
    val itemBackgroundSelected: Int,
    val itemFontColorDefault: Int,
    val itemFontColorSelected: Int,
    val itemIconColorDefault: Int,
    val itemIconColorSelected: Int,
    val itemFontDefault: Typeface,
    val itemFontSelected: Typeface,
    val itemFontSize: Float,
    val itemIconSize: Int,
    val chevron: Drawable?
)
