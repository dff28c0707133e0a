/*
 * Both aliases are the webpage types themselves, so values pass between packages unchanged.
 */
package db

typealias PageStateListener = webpage.PageStateListener
typealias ScriptHost = webpage.ScriptHost
