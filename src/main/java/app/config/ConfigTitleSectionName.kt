package app.config

import app.bridge.DownloadBottomSheetBuilder
import app.bridge.Preconditions
import app.util.IntHashing

data class ConfigTitleSectionName(
    val color: Int,
    val fontName: String,
    val fontSize: Float,
    val position: Int
) : ConfigTitle {
    /**
     * Validation runs before any use, so an out-of-range position never reaches hashCode or
     * toString.
     */
    init {
        Preconditions.checkPosition(position, "position")
    }

    // position is an encoded constant: hashed and printed through its helpers
    override fun hashCode(): Int =
        ((color.hashCode() * 31 + fontName.hashCode()) * 31 + fontSize.hashCode()) * 31 +
            IntHashing.hashCodeOf(position)

    /**
     * position prints by name; color and fontSize print as raw numbers.
     */
    override fun toString(): String =
        "ConfigTitleSectionName(color=" + color + ", fontName=" + fontName + ", fontSize=" + fontSize +
            ", position=" + DownloadBottomSheetBuilder.positionName(position) + ")"
}
