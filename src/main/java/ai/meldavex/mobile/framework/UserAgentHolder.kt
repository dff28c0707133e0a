package ai.meldavex.mobile.framework

/** The user agent of the web views before any suffix: set by the presenter from the activity. */
object UserAgentHolder {
    @Volatile
    var value: String = ""
}
