package ai.meldavex.mobile.framework.shared

import android.content.res.Resources
import android.graphics.PorterDuff
import android.util.TypedValue
import android.widget.ImageView

/**
 * A simple extension to alter the tint of an ImageView icon
 */
fun ImageView.setTint(color: Int){
    // SRC_ATOP paints the colour only over the image's non-transparent pixels, so the icon shape
    // is kept.
    setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
}

/**
 * @return a PX int representing this DP int, with respect to the current screen density
 */
fun Number.toPixels(resources: Resources)
    = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), resources.displayMetrics).toInt()
