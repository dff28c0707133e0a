package events

/** The name under which some callers import the host activity type. */
typealias EventBus = androidx.appcompat.app.AppCompatActivity
