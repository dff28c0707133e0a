package t7

/** The name under which the config model imports gson's SerializedName. */
typealias b_2 = com.google.gson.annotations.SerializedName
