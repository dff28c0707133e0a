package app.di2

import app.framework.core.ListenerHolder
import app.framework.core.NavigationRegistry
import app.framework.core.PermissionRepository
import app.framework.core.ProgressTracker
import app.injection.InjectionSource
import app.injection.ListRepository
import core.WebViewCallbacks
import org.koin.core.module.Module
import org.koin.dsl.binds
import org.koin.dsl.module

/**
 * The web plumbing's bindings, to be listed in [AppModules.modules]: what every CustomizableWebView
 * resolves (downloads and file choosers, basic auth), the injection buckets by section index, the
 * selected-section registry and the runtime permission queue.
 */
val webPlumbingModule: Module = module {
    single<WebViewCallbacks> { BaseServiceDefinition(this, it) as WebViewCallbacks }
    // core.BasicAuthProvider
    single<ListenerHolder> { PlainServiceDefinition(this, it) as ListenerHolder }
    single<NavigationRegistry> { StandaloneDefinition(this, it) as NavigationRegistry } binds arrayOf(ProgressTracker::class)
    single<ListRepository> { FreshInstanceDefinition(this, it) as ListRepository }
    // One bucket per section index, passed as the parameter (-1: every section).
    factory<InjectionSource> { IndexedRetrievalDefinition(this, it) as InjectionSource }
    single<PermissionRepository> { PermissionsHandlerDefinition(this, it) as PermissionRepository }
}
