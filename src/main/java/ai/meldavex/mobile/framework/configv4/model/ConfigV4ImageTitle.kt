/*
 * A ConfigV4Title variant that pairs a logo file name with a title position.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.annotations.SerializedName

data class ConfigV4ImageTitle(
        @SerializedName("logo_filename")
        val logoName: String,

        @SerializedName("title_position")
        val titlePosition: ConfigV4TitlePosition
): ConfigV4Title
