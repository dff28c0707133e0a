/*
 * Forwards to the extensions package's View.scrollToTop, imported under another name.
 */
package app.views

import android.view.View
import extensions.scrollToTop as scrollViewToTop

fun View.scrollToTop(smooth: Boolean) = scrollViewToTop(smooth)
