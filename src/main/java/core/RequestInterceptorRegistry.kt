/*
 * The same type as app.framework.core.InterceptorRegistry under the core package's name.
 */
package core

typealias RequestInterceptorRegistry = app.framework.core.InterceptorRegistry
