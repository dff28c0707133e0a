package formatting

/** The CSS interceptor handler under the name its Koin definition (SingleDependentDefinition) builds. */
typealias Formatter = app.css.CssInterceptorHandler
