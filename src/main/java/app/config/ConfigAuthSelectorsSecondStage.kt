/*
 * Second-stage selectors where form, password and submit are all required and non-null.
 */
package app.config

data class ConfigAuthSelectorsSecondStage(val formSelector: String, val passwordFieldSelector: String, val submitButtonSelector: String)
