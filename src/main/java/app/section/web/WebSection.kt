package app.section.web

import app.section.WebPageSection

/** The name under which the presenter imports the web section (not the navigator app.section.WebSection). */
typealias WebSection = WebPageSection

/** The section's exported controller, as the presenter reads it from a web login section. */
val WebPageSection.controller: WebPageSection.SectionController
    get() = sectionController
