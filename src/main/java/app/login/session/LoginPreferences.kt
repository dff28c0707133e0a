/*
 * Opens a private preferences file per creds id, named login_info plus the id, and reads its
 * login, which is empty if absent.
 */
package app.login.session

import android.content.Context
import android.content.SharedPreferences

class LoginPreferences {
    /**
     * variant is unused, and the context is kept unchanged.
     */
    constructor(context: Context, variant: Int) {
        // every variant keeps the given context as it is
        this.context = context
    }

    constructor(context: Context) {
        // Throws IllegalArgumentException on a null context or a null application context.
        requireNotNull(context)
        val applicationContext = context.applicationContext
        requireNotNull(applicationContext)
        this.context = applicationContext
    }
    val context: Context

    fun getLogin(credsId: String): String {
        return getPreferences(credsId).getString("login", "")!!
    }

    fun getPreferences(credsId: String): SharedPreferences {
        return context.getSharedPreferences("login_info"+credsId, Context.MODE_PRIVATE)
    }
}
