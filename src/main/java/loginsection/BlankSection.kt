/*
 * Stands in as a Section when there is no login section: it shows an empty Space, ignores every
 * lifecycle call, says no login is required and tells each added listener at once that login has
 * finished. Its views controller has no containers, web view or navbar, and reading any drawer
 * property throws NotImplementedError.
 */
package loginsection

import ai.meldavex.mobile.framework.section.listeners.LoginSectionListener as LoginProcessListener
import ai.meldavex.mobile.framework.exported.controllers.NavbarViewController
import ai.meldavex.mobile.framework.exported.controllers.SectionViewsController
import ai.meldavex.mobile.framework.section.Section
import ai.meldavex.mobile.framework.section.listeners.LoginSectionListener
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.Space
import androidx.drawerlayout.widget.DrawerLayout
import androidx.appcompat.app.AppCompatActivity

class BlankSection(private val context: AppCompatActivity) : Section {
    override fun createSectionViews() : SectionViewsController {
        return BlankSectionViews()
    }

    override fun createPlaceholderView(): View {
        return Space(context)
    }

    /**
     * createPlaceholderView builds a new Space on each call, so every getView call returns a
     * distinct view.
     */
    override fun getView(): View = createPlaceholderView()

    override fun start() {

    }

    override fun stopLoading() {
    }

    override fun dispose() {

    }

    override fun refresh() {

    }

    override fun isLoginRequired(): Boolean {
        return false
    }

    override fun removeLoginListener(listener: LoginSectionListener) {
    }

    /**
     * The listener is called right away on the caller's thread and no reference is kept, so
     * removeLoginListener has nothing to remove.
     */
    override fun addLoginListener(listener: LoginProcessListener) {
        listener.onLoginProcessFinished()
    }

    override fun reload() {
    }

    private class BlankSectionViews : SectionViewsController {
        override val sectionContainer: ViewGroup? = null
        override val navBarContainer: ViewGroup? = null
        override val webViewContainer: FrameLayout? = null
        override val webView: WebView? = null
        override val navbarViewController: NavbarViewController? = null
        override val navBar: ViewGroup? = null
        /**
         * The lazy initializer throws only when drawer is first read, not when the controller is
         * built; since it never completes, no value is cached and every later read throws again.
         */
        private val drawerLazy = lazy {
            throw NotImplementedError("Shouldn't have called that, ye have no login section 'nyway, lad!")
        }
        override val drawer: DrawerLayout by drawerLazy

        private val leftDrawerLazy = lazy {
            throw NotImplementedError("Shouldn't have called that, ye have no login section 'nyway, lad!")
        }
        override val leftDrawerView: ListView by leftDrawerLazy

        private val rightDrawerLazy = lazy {
            throw NotImplementedError("Shouldn't have called that, ye have no login section 'nyway, lad!")
        }
        override val rightDrawerView: ListView by rightDrawerLazy
    }
}
