package serialization

/** The name under which the config model imports gson's SerializedName. */
typealias ConfigField = com.google.gson.annotations.SerializedName
