/*
 * Remember-me settings: a selector string plus the auto_check and hide flags from JSON.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.annotations.SerializedName

data class ConfigV4RememberMe(
        @SerializedName("auto_check")
        val autoCheck: Boolean,

        @SerializedName("hide")
        val hide: Boolean,

        @SerializedName("selector")
        val selector: String
)
