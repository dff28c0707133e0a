package app.navigation

/**
 * The presenter's hook in the navigation repository: `DeepLinkRouter.switchTo` selects a tab through
 * [presenter] (a `MainScreenPresenter`).
 */
open class RequestListener(val kind: Int, val presenter: Any)
