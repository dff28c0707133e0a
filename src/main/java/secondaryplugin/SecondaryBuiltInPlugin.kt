package secondaryplugin

/** The second built-in plugin is the "status-bar" plugin. */
typealias SecondaryBuiltInPlugin = app.statusbar.StatusBarPlugin
