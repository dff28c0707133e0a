package s7

/** The name under which the config creds provider imports gson's JsonObject. */
typealias ConfigSource = com.google.gson.JsonObject
