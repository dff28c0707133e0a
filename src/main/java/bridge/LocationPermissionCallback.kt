package bridge

/** Answers a page's geolocation prompt for its origin, this request only. */
typealias LocationPermissionCallback = app.bridge.GeolocationCallbackInvoker
