/*
 * Gives the styling of a section title: label color, font name, integer font size and position.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.annotations.SerializedName

/**
 * Implements ConfigV4Title, so it can be used wherever that type is expected.
 */
data class ConfigV4SectionNameTitle(
    @SerializedName("title_label_color")
    val titleLabelColor: String,
    @SerializedName("title_label_font_name")
    val titleLabelFontName: String,
    @SerializedName("title_label_font_size")
    val titleLabelFontSize: Int,
    @SerializedName("title_position")
    val titlePosition: ConfigV4TitlePosition
) : ConfigV4Title
