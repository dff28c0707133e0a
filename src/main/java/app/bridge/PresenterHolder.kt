package app.bridge

/**
 * Carries the main-screen presenter to the download delegate (`presenter` is a
 * `MainScreenPresenter`; typed Any so the web view does not depend on the presenter).
 */
interface PresenterHolder {
    val presenter: Any
}

/**
 * Carries the main-screen presenter (`presenter`, a `MainScreenPresenter`) to the file chooser, whose
 * view opens the system picker.
 */
interface FileChooserHolder {
    val presenter: Any
}
