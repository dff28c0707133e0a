package ai.meldavex.mobile.framework.configv4.model

import serialization.ConfigField

/**
 * Every field is nullable with a null default, so an empty biometrics object still maps; the key
 * "automaticly_display_biometrics" keeps its spelling.
 */
data class ConfigV4Biometrics(
    @ConfigField("automaticly_display_biometrics") val automaticallyDisplayBiometrics: Boolean? = null,
    @ConfigField("face_id_icon_filename") val faceIDIcon: String? = null,
    @ConfigField("icon_tint_color") val iconTintColor: String? = null,
    @ConfigField("insert_button_on_login") val insertButtonOnLogin: Boolean? = null,
    @ConfigField("touch_id_icon_filename") val touchIDIcon: String? = null,
)
