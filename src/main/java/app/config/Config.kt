/*
 * Holds the whole app configuration: versions, config file URL and auto-pull flag, sections,
 * plugins and styles, with environment and login optional.
 */
package app.config

data class Config(
    val schemaVersion: Double,
    val configVersion: Double,
    val configFileUrl: String,
    val shouldAutoPullConfig: Boolean,
    val environment: ConfigEnvironment?,
    val externalLinksPolitics: ConfigExternalLinkPoliticsSet,
    val sectionsLoading: ConfigSectionsLoading,
    val sections: List<ConfigSection>,
    val login: ConfigLogin?,
    val plugins: Map<String, String>,
    val style: ConfigStyle,
    val tabBarStyle: ConfigTabBarStyle,
)
