/*
 * First-stage login selectors for form, username and submit, plus a password selector that may be
 * null.
 */
package app.config

data class ConfigAuthSelectorsFirstStage(val formSelector: String, val usernameFieldSelector: String, val passwordFieldSelector: String?, val submitButtonSelector: String)
