package ai.meldavex.mobile.framework.exported.plugin.plugin

/** The Kotlin side of [UserAgentDelegate], so plugins can declare `override val userAgents`. */
interface UserAgentSource {
    /** The user agent entries added to the web views' user agent. */
    val userAgents: List<UserAgent>
}
