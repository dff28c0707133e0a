package callbacks

/** The presenter registers itself in the navigation repository under this name. */
typealias NavigationEventListener = app.navigation.RequestListener
