package presenters

/** The section factory under the name its Koin definition (DependentFactoryDefinition) builds. */
typealias ListDetailPresenter = app.section.factory.SectionFactory
