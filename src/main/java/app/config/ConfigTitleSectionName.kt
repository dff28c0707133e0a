/*
 * Models a text title made of a colour, a font name, a size and a position.
 */
package app.config

data class ConfigTitleSectionName(
    val color: Int,
    val fontName: String,
    val fontSize: Float,
    val position: TitlePosition
) : ConfigTitle {
    /**
     * Folds the fields in declaration order with multiplier 31, so equal instances hash equally.
     */
    override fun hashCode(): Int =
        ((color.hashCode() * 31 + fontName.hashCode()) * 31 + fontSize.hashCode()) * 31 +
            position.hashCode()

    /**
     * Prints the fields in the same order they are declared.
     */
    override fun toString(): String =
        "ConfigTitleSectionName(color=" + color + ", fontName=" + fontName + ", fontSize=" + fontSize +
            ", position=" + position + ")"
}
