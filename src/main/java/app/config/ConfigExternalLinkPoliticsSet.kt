/*
 * Politics for same-domain and different-domain links, plus custom URL rules.
 */
package app.config

data class ConfigExternalLinkPoliticsSet(
    val sameDomain: ExternalLinkPolitic,
    val differentDomain: ExternalLinkPolitic,
    val custom: List<CustomExternalLinkPolitic>
)
