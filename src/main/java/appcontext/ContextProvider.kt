package appcontext

import android.content.Context
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.scope.Scope

/** A context holder; its companion reads the Android context Koin was started with. */
class ContextProvider(val context: Context) {
    companion object {
        /**
         * This casts Koin's Android context to Application. Both functions fail if Koin was
         * started without androidContext.
         */
        fun applicationContextOf(scope: Scope): Context = scope.androidApplication()
        fun contextOf(scope: Scope): Context = scope.androidContext()
    }
}
