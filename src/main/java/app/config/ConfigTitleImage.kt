/*
 * Models a title shown as an image at a given position.
 */
package app.config

data class ConfigTitleImage(
    public val image: ConfigImage,
    public val position: TitlePosition
) : ConfigTitle {
    /**
     * Combines image, then position, with multiplier 31, so equal instances hash equally.
     */
    override fun hashCode(): Int = image.hashCode() * 31 + position.hashCode()

    /**
     * position prints by name.
     */
    override fun toString(): String =
        "ConfigTitleImage(image=" + image + ", position=" + position + ")"
}
