package t7

/** The name under which the config model imports gson's SerializedName. */
typealias JsonKey = com.google.gson.annotations.SerializedName
