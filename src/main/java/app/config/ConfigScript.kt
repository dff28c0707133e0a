/*
 * Bundles script text, a JsInjection.RunType for execution and a URL Regex.
 */
package app.config

import ai.meldavex.mobile.framework.js.injections.JsInjection

data class ConfigScript(val script: String, val execution: JsInjection.RunType, val urlPattern: Regex)
