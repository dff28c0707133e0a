package app.icons

import android.graphics.drawable.Drawable

/** A tab's icon, made into a drawable when the tab bar shows it. */
fun interface Icon {
    /**
     * May return null, in which case the tab has no drawable to show.
     */
    fun drawable(): Drawable?
}
