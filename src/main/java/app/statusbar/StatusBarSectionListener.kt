/*
 * Recolors the activity's status bar as sections change, using the config's color for the section
 * index or the theme's status bar color when none is mapped. Every callback funnels into one
 * method: login uses index -1, and sections-ready asks the provider for the active index.
 */
package app.statusbar

import ai.meldavex.mobile.framework.exported.listeners.SectionNavigationListener
import ai.meldavex.mobile.framework.exported.plugin.plugin.SdkLifecycleListener
import ai.meldavex.mobile.framework.plugins.statusbar.StatusBarConfig
import ai.meldavex.mobile.framework.section.WebSectionController

import android.app.Activity
import android.util.TypedValue
import android.view.WindowManager

class StatusBarSectionListener(
    val config: StatusBarConfig,
    val sectionIndexProvider: () -> Int,
    val activityProvider: () -> Activity,
) : SectionNavigationListener(), SdkLifecycleListener {
    /**
     * apply new status bar color
     */
    private fun applyStatusBarColor(sectionIndex: Int) {
        // An index with no map entry, such as -1 without a login color, falls back to the theme
        // attribute.
        val newColor = config.colorMap[sectionIndex] ?: run {
            val typedValue = TypedValue()
            activityProvider().theme.resolveAttribute(
                android.R.attr.statusBarColor,
                typedValue,
                true
            )
            typedValue.data
        }

        val window = activityProvider().window;
        // The status bar color only shows when the window draws system bar backgrounds and is not
        // translucent.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(newColor);
    }

    // the login section has no section index, so -1 is used
    override fun onLoginSectionReady(login: WebSectionController) {
        applyStatusBarColor(-1)
    }

    override fun onSameSectionSelected(index: Int) {
        applyStatusBarColor(index)
    }

    override fun onSectionSelected(index: Int) {
        applyStatusBarColor(index)
    }

    override fun onSectionsReady(controllers: List<WebSectionController>) {
        // This callback carries no index, so the active one is read.
        applyStatusBarColor(sectionIndexProvider())
    }
}
