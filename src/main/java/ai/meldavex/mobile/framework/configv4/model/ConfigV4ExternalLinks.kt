package ai.meldavex.mobile.framework.configv4.model

import t7.b_2

/**
 * Same-domain and different-domain links each take one presentation mode, and custom entries add
 * pattern-based ones.
 */
internal data class ConfigV4ExternalLinks(

    @field:b_2("custom")
    val custom: List<ConfigV4ExternalLinksCustom>,

    @field:b_2("different_domain")
    val differentDomain: ConfigV4PresentationMode,

    @field:b_2("same_domain")
    val sameDomain: ConfigV4PresentationMode,

    )
