package app.bridge

import ai.meldavex.mobile.framework.exported.controllers.TabBarItemViewsController
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.ui.views.children

/**
 * The views of one tab cell (`AHBottomNavigation`): the icon frame (icon and, when shown, the
 * badge) above the title.
 */
class TabBarItemViewController(@Suppress("UNUSED_PARAMETER") kind: Int, private val cell: View) : TabBarItemViewsController {
    /**
     * Read again on each call, not cached. The cell's first child is taken as the icon frame, and
     * a cell or child that is not a ViewGroup gives null.
     */
    private val iconFrame: ViewGroup? get() = (cell as? ViewGroup)?.getChildAt(0) as? ViewGroup

    /**
     * The icon and the badge are the first ImageView and the first TextView in the icon frame, so
     * neither can be the title.
     */
    override fun getIcon(): ImageView? = iconFrame?.children?.filterIsInstance<ImageView>()?.firstOrNull()

    override fun getBadge(): TextView? = iconFrame?.children?.filterIsInstance<TextView>()?.firstOrNull()

    override fun getTitle(): TextView? = (cell as? ViewGroup)?.children?.filterIsInstance<TextView>()?.firstOrNull()
}
