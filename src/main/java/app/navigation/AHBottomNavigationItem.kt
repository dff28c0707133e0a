package app.navigation

import android.graphics.drawable.Drawable

/** One tab of [ai.meldavex.mobile.framework.ahbottomnavigation.AHBottomNavigation]: its title and icon. */
class AHBottomNavigationItem(var title: String?) {
    var drawable: Drawable? = null
    /**
     * 0 is never a valid resource id, so it stands for no resource.
     */
    var drawableRes: Int = 0
}
