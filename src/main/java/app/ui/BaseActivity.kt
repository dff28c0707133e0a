package app.ui

/** The host activity of the sections. */
typealias BaseActivity = androidx.appcompat.app.AppCompatActivity
