package ai.meldavex.mobile.framework.configv4.model

import t7.b_2

/**
 * Pairs a URL pattern, kept as an uncompiled string, with its presentation mode.
 */
internal data class ConfigV4ExternalLinksCustom(

    @field:b_2("presentation_mode")
    val presentationMode: ConfigV4PresentationMode,

    @field:b_2("url_regexp")
    val urlRegexp: String,

    )
