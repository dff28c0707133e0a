package ai.meldavex.mobile.framework.configv4.model

import t7.b_2

/**
 * Title styling for a section name; all four fields are required and have no defaults, unlike the
 * nullable title on ConfigV4Section.
 */
data class ConfigV4SectionNameTitle(
    @b_2("title_label_color")
    val titleLabelColor: String,
    @b_2("title_label_font_name")
    val titleLabelFontName: String,
    @b_2("title_label_font_size")
    val titleLabelFontSize: Int,
    @b_2("title_position")
    val titlePosition: ConfigV4TitlePosition
) : ConfigV4Title
