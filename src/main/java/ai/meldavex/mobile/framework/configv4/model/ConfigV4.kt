package ai.meldavex.mobile.framework.configv4.model

import t7.b_2

/**
 * Fields without a default value, such as login, plugins and sections, must be supplied. Only
 * confFileURL and environment are optional and fall back to null.
 */
internal data class ConfigV4(

  @b_2("auto_conf_polling")
  val autoConfPolling: Boolean,

  @b_2("conf_file_url")
  val confFileURL: String? = null,

  @b_2("config_version")
  val configVersion: Double,

  @b_2("environment")
  val environment: ConfigV4Environment? = null,

  @b_2("external_links")
  val externalLinks: ConfigV4ExternalLinks,

  @b_2("login")
  val login: ConfigV4Login,

  @b_2("plugins")
  val plugins: ConfigV4Plugins,

  @b_2("schema_version")
  val schemaVersion: Double,

  @b_2("sections")
  val sections: List<ConfigV4Section>,

  @b_2("counter_sources")
  val counterSources: List<ConfigV4CounterSource>,

  @b_2("sections_loading")
  val sectionsLoading: ConfigV4SectionsLoading,

  @b_2("tab_bar_style")
  val tabBarStyle: ConfigV4TabBarStyle,

  @b_2("web_content")
  val webContent: ConfigV4WebContent

)
