package refresh

/** The name under which the Koin definitions import the session state repository's implementation. */
typealias SessionRefresher = app.login.session.SessionStateRepo
