package ai.meldavex.campaign

import kotlinx.serialization.Serializable

/**
 * A campaign's texts, as the campaign list gives them.
 */
@Serializable
data class Contents(
    val title: String? = null,
    val body: String? = null
)
