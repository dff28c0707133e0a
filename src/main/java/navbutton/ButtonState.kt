/*
 * Holds one selectable look of the navigation button: its action, its image, an optional badge and
 * the two colors used to tint the image.
 */
package navbutton

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import app.config.ConfigBadge
import imaging.ImageProvider

class ButtonState(val id: String, val action: ButtonAction, val image: ImageProvider, val title: ConfigBadge?, val normalColor: Int, val pressedColor: Int) {

    val actionId = action.id

    fun getTintedDrawable(): Drawable {
        val drawable = image.getImage().mutate()
        // Pressed is listed first because the empty state set matches any state and the first
        // matching entry wins.
        val states = arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf())
        val colors = intArrayOf(pressedColor, normalColor)
        drawable.setTintList(ColorStateList(states, colors))
        drawable.setTintMode(PorterDuff.Mode.SRC_IN)
        return drawable
    }
}
