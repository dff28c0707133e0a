/*
 * One custom link rule, pairing a regular-expression string, kept as raw text rather than
 * compiled, with a presentation mode.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.annotations.SerializedName

internal data class ConfigV4ExternalLinksCustom(

    @field:SerializedName("presentation_mode")
    val presentationMode: ConfigV4PresentationMode,

    @field:SerializedName("url_regexp")
    val urlRegexp: String,

    )
