package ai.meldavex.mobile.framework.shared

import ai.meldavex.mobile.framework.R
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat

/**
 * Gets a drawable from the resources by [name]. This method takes care of the naming of the resource
 * ie: it handles removing any forbidden characters for prefixing with "R.drawable".
 */
fun Context.getDrawable(name: String): Drawable? {
    val resourceId = getDrawableId(name)
    // The ID always falls back to the error icon, so this returns null only if ResourcesCompat
    // fails to load it.
    return ResourcesCompat.getDrawable(resources, resourceId, null)
}

/**
 * Gets a font from the resources by [name]. This method takes care of the naming of the resource
 * ie: it handles removing any forbidden characters for prefixing with "R.font".
 *
 * This method will always return null if [Context.isRestricted] is true.
 */
fun Context.getFont(name: String): Typeface? {
    val resourceId = getFontId(name)
    // The font ID is resolved before the restriction check, but no font is loaded when the context
    // is restricted.
    return if(isRestricted) null else ResourcesCompat.getFont(this, resourceId)
}

/**
 * Gets the ID of a drawable from the resources by [name]. This method takes care of the naming of the resource
 * ie: it handles removing any forbidden characters for prefixing with "R.drawable".
 */
fun Context.getDrawableId(name: String): Int
 = resources.getIdentifier(name.toLegalResourceName(), "drawable", applicationContext.packageName)
     .takeIf { it != 0 } ?: R.drawable.default_error_icon

/**
 * Gets the ID of a font from the resources by [name]. This method takes care of the naming of the resource
 * ie: it handles removing any forbidden characters for prefixing with "R.font".
 */
fun Context.getFontId(name: String): Int
 = resources.getIdentifier(name.toLegalResourceName(), "font", applicationContext.packageName)
     .takeIf { it != 0 } ?: R.font.coldnightforalligators

/**
 * Gets the ID of an item in /res/raw from the resources by [name].
 */
fun Context.getRawId(name: String): Int
 = resources.getIdentifier(name.toLegalResourceName(), "raw", applicationContext.packageName)

/**
 * @return the package name of this app.
 */
fun Context.getSurroundingAppPackageName(): String =
    packageManager.getPackageInfo(packageName, 0).packageName

/**
 * @return the version name of this app.
 */
fun Context.getSurroundingAppVersionName(): String =
    packageManager.getPackageInfo(packageName, 0).versionName
