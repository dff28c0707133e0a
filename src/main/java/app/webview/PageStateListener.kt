/*
 * The same type as webpage.PageStateListener, reachable from the app.webview package.
 */
package app.webview

typealias PageStateListener = webpage.PageStateListener
