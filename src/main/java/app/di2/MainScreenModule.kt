package app.di2

import app.framework.core.PermissionRepository
import app.framework.core.NavigationRegistry
import app.framework.core.NavigationRepository
import org.koin.dsl.binds
import app.section.factory.SectionFactory
import core.WebViewCallbacks
import functions.DefinitionFunction
import org.koin.core.context.loadKoinModules
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The bindings of the main screen's own services (they know the presenter or the activity): loaded
 * by `MainScreenActivity` when it is created, next to [AppModules].
 */
object MainScreenModule {
    /**
     * The cast is unchecked, so a definition of the wrong type is not caught here.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> DefinitionFunction.build(scope: org.koin.core.scope.Scope, params: org.koin.core.parameter.ParametersHolder) =
        invoke(scope, params) as T

    /**
     * NavigationRegistry extends NavigationRepository, so the one instance serves both bindings.
     */
    val module: Module = module {
        // downloads and file choosers of the web views, handed to the presenter
        single<WebViewCallbacks> { BaseServiceDefinition.build(this, it) }
        // runtime permission requests, queued to the activity (AppModules.permissionsHandler)
        single<PermissionRepository> { PermissionsHandlerDefinition.build(this, it) }
        // the selected section and its listeners
        single<NavigationRegistry> { StandaloneDefinition.build(this, it) } binds arrayOf(NavigationRepository::class)
        // the sections of the activity declared in Koin
        factory<SectionFactory> { DependentFactoryDefinition.build(this, it) }
    }

    /**
     * The Koin the module was loaded into, compared by identity so that a restarted Koin gets the
     * module again.
     */
    private var loadedInto: org.koin.core.Koin? = null

    /** Loads [module] into the running Koin (once per Koin started). */
    fun load() {
        // GlobalContext.get() throws if Koin has not been started, so call load after startKoin.
        val koin = org.koin.core.context.GlobalContext.get()
        // Calls from each activity creation load the module once per Koin.
        if (loadedInto !== koin) {
            loadKoinModules(module)
            // Recorded only after loading returns, so a load that throws is tried again on the
            // next call.
            loadedInto = koin
        }
    }
}
