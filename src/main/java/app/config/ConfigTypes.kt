package app.config

/** An image named by the config. */
interface ConfigImage

/** A header title: the section name or a logo. */
interface ConfigTitle

enum class TitlePosition { LEFT, CENTER, RIGHT }

/** Where a section feature (a floating button) is placed. */
enum class FeatureType { BOTTOM_RIGHT }

/** How a link is opened; WebSection acts on the ordinal. */
typealias ExternalLinkPolitic = ConfigWebContents.PresentationMode
