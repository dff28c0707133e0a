package view

/** The name under which the login sections import the section's navbar manager. */
typealias ViewController = app.navbar.NavbarManager
