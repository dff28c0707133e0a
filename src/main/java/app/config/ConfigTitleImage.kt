package app.config

import app.bridge.DownloadBottomSheetBuilder
import app.bridge.Preconditions
import app.util.IntHashing

data class ConfigTitleImage(
    public val image: ConfigImage,
    public val position: Int
) : ConfigTitle {
    /**
     * Construction fails on a position rejected by Preconditions.checkPosition, so no instance
     * holds an unchecked value.
     */
    init {
        Preconditions.checkPosition(position, "position")
    }

    // position is an encoded constant: hashed and printed through its helpers
    override fun hashCode(): Int = image.hashCode() * 31 + IntHashing.hashCodeOf(position)

    /**
     * position prints through DownloadBottomSheetBuilder.positionName instead of as a bare number.
     */
    override fun toString(): String =
        "ConfigTitleImage(image=" + image + ", position=" + DownloadBottomSheetBuilder.positionName(position) + ")"
}
