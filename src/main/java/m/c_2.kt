package m

/** The name under which the plugin access points import the host activity type. */
typealias c_2 = androidx.appcompat.app.AppCompatActivity
