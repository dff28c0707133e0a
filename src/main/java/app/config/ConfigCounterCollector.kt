/*
 * Pairs a counter id with the script text tied to it.
 */
package app.config

data class ConfigCounterCollector(
    val counterId: String,
    val script: String,
)
