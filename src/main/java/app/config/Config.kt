package app.config

import action.ButtonAction

/**
 * Root configuration; login and environment may be null, all other sections are required.
 */
internal data class Config(
    val schemaVersion: Double,
    val configVersion: Double,
    val configFileUrl: String,
    val shouldAutoPullConfig: Boolean,
    val environment: ConfigEnvironment?,
    val externalLinksPolitics: ConfigExternalLinkPoliticsSet,
    val sectionsLoading: ConfigSectionsLoading,
    val sections: ArrayList<ConfigSection>,
    val login: ButtonAction?,
    val plugins: Map<String, String>,
    val style: ConfigStyle,
    val tabBarStyle: ConfigTabBarStyle,
)
