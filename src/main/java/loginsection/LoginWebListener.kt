package loginsection

/**
 * Hides the multi-step login section while a page of [urlPatterns] loads and shows it again on
 * other pages once the login process has finished (see [UrlHidingWebListener]).
 */
class LoginWebListener(
    val loginSection: MultiStepLoginSection,
    urlPatterns: List<Regex>
) : UrlHidingWebListener(urlPatterns)
