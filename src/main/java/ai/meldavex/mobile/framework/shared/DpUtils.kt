package ai.meldavex.mobile.framework.shared

import android.content.Context

/** This DP value in pixels on [context]'s screen. */
fun Number.convertDpToPixel(context: Context): Float = toPixels(context.resources).toFloat()
