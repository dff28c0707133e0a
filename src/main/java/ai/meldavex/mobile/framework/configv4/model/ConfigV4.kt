/*
 * Holds the top-level configuration document as Gson reads it, with @SerializedName mapping each
 * snake_case JSON key to a property. Nested objects and lists are held in the other ConfigV4 model
 * types.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.annotations.SerializedName

/**
 * Only confFileURL and environment are nullable with null defaults; every other property is a
 * non-null constructor parameter with no default.
 */
internal data class ConfigV4(

  @SerializedName("auto_conf_polling")
  val autoConfPolling: Boolean,

  @SerializedName("conf_file_url")
  val confFileURL: String? = null,

  @SerializedName("config_version")
  val configVersion: Double,

  @SerializedName("environment")
  val environment: ConfigV4Environment? = null,

  @SerializedName("external_links")
  val externalLinks: ConfigV4ExternalLinks,

  @SerializedName("login")
  val login: ConfigV4Login,

  @SerializedName("plugins")
  val plugins: ConfigV4Plugins,

  @SerializedName("schema_version")
  val schemaVersion: Double,

  @SerializedName("sections")
  val sections: List<ConfigV4Section>,

  @SerializedName("counter_sources")
  val counterSources: List<ConfigV4CounterSource>,

  @SerializedName("sections_loading")
  val sectionsLoading: ConfigV4SectionsLoading,

  @SerializedName("tab_bar_style")
  val tabBarStyle: ConfigV4TabBarStyle,

  @SerializedName("web_content")
  val webContent: ConfigV4WebContent

)
