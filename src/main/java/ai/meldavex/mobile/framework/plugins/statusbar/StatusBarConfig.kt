/*
 * Holds a map from section position to header background color, so a status bar can match each
 * section. It also converts that map to and from JSON with Gson. fromConfig skips any header that
 * has no background color.
 */
package ai.meldavex.mobile.framework.plugins.statusbar

import androidx.annotation.Keep
import app.config.Config
import app.config.ConfigLogin
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

@Keep
data class StatusBarConfig(@SerializedName("color_map")val colorMap: Map<Int, Int>) {
    override fun toString(): String = GsonBuilder().create().toJson(this)

    companion object{
        fun fromConfig(config: Config): StatusBarConfig {
            //We need a separate map here to maintain order
            val colors = mutableMapOf<Int, Int>()
            (config.login as? ConfigLogin)?.section()?.header?.style?.backgroundColor?.let {
                // Section indices start at 0, so -1 can't collide with them. Inserting it first
                // puts the login color first in the map's iteration order.
                colors[-1] = it
            }
            config.sections.forEachIndexed{ index, section ->
                section.header?.style?.backgroundColor?.let {
                    colors[index] = it
                }
            }
            return StatusBarConfig(colors)
        }

        // Gson writes the Int keys as JSON strings and converts them back to Int here.
        fun fromJson(jsonString: String): StatusBarConfig =
            GsonBuilder().create().fromJson(jsonString, StatusBarConfig::class.java)

    }

}
