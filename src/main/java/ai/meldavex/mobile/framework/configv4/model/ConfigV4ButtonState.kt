/*
 * One button state: its action, icon file name and identifier, with an optional badge defaulting
 * to null.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.annotations.SerializedName

data class ConfigV4ButtonState(
  @SerializedName("action") val action: ConfigV4Action,
  @SerializedName("badge") val badge: ConfigV4Badge? = null,
  @SerializedName("icon_filename") val iconName: String,
  @SerializedName("identifier") val identifier: String,
)
