package app.navbar

import ai.meldavex.mobile.framework.exported.views.navbars.titles.IPublicNavbarTitle
import ai.meldavex.mobile.framework.exported.views.navbars.titles.IPublicTextTitle
import android.widget.ImageView
import android.widget.TextView

/** A navbar title showing text (the section's name). */
class NavbarTextTitle(val textView: TextView) : IPublicTextTitle {
    /**
     * isUpperCase reports the last value set here, not the TextView's own state.
     */
    private var upperCase = false

    override fun setUpperCase(isUpperCase: Boolean) {
        upperCase = isUpperCase
        // This changes the display only; the text keeps its case.
        textView.isAllCaps = isUpperCase
    }

    override fun isUpperCase(): Boolean = upperCase
}

/** A navbar title showing a logo. */
class NavbarImageTitle(val imageView: ImageView) : IPublicNavbarTitle
