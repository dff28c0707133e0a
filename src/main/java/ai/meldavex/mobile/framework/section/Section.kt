package ai.meldavex.mobile.framework.section

/** The section contract under the name the login sections implement. */
typealias Section = app.section.api.SectionHost
