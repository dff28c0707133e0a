package ai.meldavex.mobile.framework.exported.controllers

import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ListView
import androidx.drawerlayout.widget.DrawerLayout

/**
 * The members of [SectionViewsController] as Kotlin properties, so Kotlin sections implement them
 * with `override val`. Sections without a web page leave the containers and the web view null.
 */
interface SectionViews {
    val drawer: DrawerLayout

    val leftDrawerView: ListView

    val navBar: ViewGroup?

    val navBarContainer: ViewGroup?

    val navbarViewController: NavbarViewController?

    val rightDrawerView: ListView

    val sectionContainer: ViewGroup?

    val webView: WebView?

    val webViewContainer: FrameLayout?
}
