package app.framework.core

/** The interceptor list of one section (RequestInterceptorList). */
typealias RequestInterceptorRegistry = InterceptorRegistry

/** The selected section and its listeners (DeepLinkRouter). */
typealias NavigationRegistry = ProgressTracker
