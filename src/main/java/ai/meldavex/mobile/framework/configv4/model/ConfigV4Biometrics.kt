/*
 * Biometric login options parsed by Gson; every field is nullable, so a missing JSON key leaves
 * that option null.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.annotations.SerializedName

data class ConfigV4Biometrics(
    @SerializedName("automaticly_display_biometrics") val automaticallyDisplayBiometrics: Boolean? = null,
    @SerializedName("face_id_icon_filename") val faceIDIcon: String? = null,
    @SerializedName("icon_tint_color") val iconTintColor: String? = null,
    @SerializedName("insert_button_on_login") val insertButtonOnLogin: Boolean? = null,
    @SerializedName("touch_id_icon_filename") val touchIDIcon: String? = null,
)
