package pattern

/** The name under which the login sections import Regex. */
typealias UrlPattern = Regex
