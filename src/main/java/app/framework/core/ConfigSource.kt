package app.framework.core

/** A config given as its JSON object instead of a file name. */
typealias ConfigSource = com.google.gson.JsonObject
