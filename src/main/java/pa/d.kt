package pa

/** The name under which the JS injections import Regex. */
typealias d = Regex
