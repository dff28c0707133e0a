package s7

/** The name under which the config model imports gson's JsonObject. */
typealias o_2 = com.google.gson.JsonObject
