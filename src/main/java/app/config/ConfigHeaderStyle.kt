/*
 * Header colors as Int values, navigation button size, margins and spacing as Float, plus a
 * translucency flag.
 */
package app.config

data class ConfigHeaderStyle(val backgroundColor: Int, val iconDefaultTintColor: Int, val iconSelectedTintColor: Int, val navBarButtonSize: Float, val navBarButtonMargins: Float, val navBarButtonSpacing: Float, val navBarSideMargin: Float, val navBarTranslucent: Boolean)
