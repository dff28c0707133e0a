/*
 * Serializable logo entry read from config: a file name and a Long size.
 */
package ai.meldavex.build.plugin.splashscreen.data

import kotlinx.serialization.Serializable

@Serializable
data class LogoDomain(
    val filename: String, 
    val size: Long
)
