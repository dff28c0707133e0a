package app.bridge

/** Decides which URLs a section's navigator must not load itself (`WebSection.overrideDelegate`). */
typealias SectionDelegate = UrlOverrideDelegate
