/*
 * Groups external-link settings: a list of custom regex-based rules plus one presentation mode
 * each for same-domain and different-domain links.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.annotations.SerializedName

internal data class ConfigV4ExternalLinks(

    @field:SerializedName("custom")
    val custom: List<ConfigV4ExternalLinksCustom>,

    @field:SerializedName("different_domain")
    val differentDomain: ConfigV4PresentationMode,

    @field:SerializedName("same_domain")
    val sameDomain: ConfigV4PresentationMode,

    )
