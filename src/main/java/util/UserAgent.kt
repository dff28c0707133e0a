package util

/** The user agent the app's own HTTP requests (the remote config) carry. */
val CollectionUtils.userAgent: String
    get() = System.getProperty("http.agent") ?: "okhttp"
