package ai.meldavex.mobile.framework.section.listeners

/**
 * Told by a login section when it should be hidden (a page of the login flow that the user must not
 * see is loading), shown again, and when the login process has finished.
 */
interface LoginSectionListener {
    fun hideMe()

    fun showMe()

    fun onLoginProcessFinished()
}
