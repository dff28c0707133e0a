package p9

/** The section contract under the name the tier loading listener imports. */
typealias SectionHost = app.section.api.SectionHost

/** The web controller through which the section's load listeners are added and removed. */
val SectionHost.sectionLoader: ai.meldavex.mobile.framework.section.WebSectionController
    get() = checkNotNull(sectionController) { "The section has no web controller" }
