package app.core

/** The section contract under the name `WebPageSection` implements. */
typealias Section = app.section.api.SectionHost
