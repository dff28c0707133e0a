package imaging

import ai.meldavex.mobile.framework.shared.getDrawable
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import app.config.ConfigImage
import app.config.LocalConfigImage

/** Gives a button's image; each call may return a fresh drawable. */
fun interface ImageProvider {
    fun getImage(): Drawable
}

/**
 * The provider of a config image: a local image is the app drawable of that name (the framework's
 * error icon when there is none); any other kind is a transparent placeholder.
 */
fun ConfigImage.toImageProvider(context: Context): ImageProvider = ImageProvider {
    val name = (this as? LocalConfigImage)?.name
    // Only a LocalConfigImage has a name to look up. Any other kind, or a lookup that yields null,
    // gets a transparent ColorDrawable, so getImage never returns null.
    name?.let { context.getDrawable(it) } ?: ColorDrawable(Color.TRANSPARENT)
}
