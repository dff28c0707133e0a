package app.config

/**
 * The login kinds of a config: base (form detection only), persistent and forced pre-login.
 */
sealed class ConfigLogin {
    /**
     * Every login kind has login data; only the logged-in check may be null.
     */
    abstract val loginData: ConfigLoginInfo
    abstract val loggedInStateCheck: ConfigLoggedInCheck?

    fun loginInfo(): ConfigLoginInfo? = loginData

    fun loggedInCheck(): ConfigLoggedInCheck? = loggedInStateCheck

    /** The login section of the kinds that have one. */
    fun section(): ConfigSection? = (this as? PreLoginDataHolder)?.preLoginData
}

/** The login section shown before the content sections. */
typealias PreLoginData = ConfigSection

/** A login kind with its own login section. */
interface PreLoginDataHolder {
    /**
     * Only kinds implementing this have a login section, so section() returns null for the base
     * kind.
     */
    val preLoginData: PreLoginData

    fun loginSection(): PreLoginData = preLoginData
}

/**
 * Another name for PreLoginDataHolder, not a separate type.
 */
typealias ConfigLoginWebSection = PreLoginDataHolder

/** How the app tells that the user is logged in. */
sealed interface ConfigLoggedInCheck
