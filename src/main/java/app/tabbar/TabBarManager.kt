/*
 * Drives the bottom navigation bar by keeping a list of tab items parallel to the view's own
 * items, building the tabs, loading their icons in the background and showing counter badges.
 * setItems fills both lists, registers the badge listener with the cart repository and seeds each
 * badge with the current count; after that, the repository's callbacks reach updateBadge through
 * that listener. Positions in items and in the view's items line up, so updateItem and updateBadge
 * address both by the same index. The view is found lazily, so the activity's layout must already
 * contain it before first use.
 */
package app.tabbar

import ai.meldavex.mobile.framework.R
import ai.meldavex.mobile.framework.ahbottomnavigation.AHBottomNavigation
import ai.meldavex.mobile.framework.shared.convertDpToPixel
import ai.meldavex.mobile.framework.shared.getFont
import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.util.Log
import android.util.StateSet
import android.util.TypedValue
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.bridge.TabBarListener
import app.config.ConfigStyle
import app.config.ConfigTabBarStyle
import app.framework.core.CartRepository
import app.framework.core.getCount
import app.navigation.AHBottomNavigationItem
import app.notification.AHNotification
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class TabBarManager(
  private val context: AppCompatActivity,
  private val cartRepository: CartRepository
) : TabBarController {

    override var listener: TabBarListener? = null

    /**
     * Looked up on first access and given its tab-selection dispatcher at that point, so the
     * activity must have set its content view before any method here touches it.
     */
    val view by lazy {
        context.findViewById<AHBottomNavigation>(R.id.tabBar).apply {
            setOnTabSelectedListener(TabSelectedDispatcher(8, this@TabBarManager))
        }
    }

    /**
     * Mirrors the view's items by position; updateBadge scans it for items whose badge uses a
     * given counter id.
     */
    val items = arrayListOf<TabBarItem>()
    private val badgeListener = BadgeListener(this)

    override fun setItems(newItems: ArrayList<TabBarItem>) {
        items.clear()
        items.addAll(newItems)

        // Both lists are emptied first, so a call replaces the tabs rather than appending to them.
        view.items.clear()
        view.createItems()

        for (item in newItems) {
            val ahBottomNavigationItem = AHBottomNavigationItem(item.text)
            if (view.items.size > 5) {
                Log.w("AHBottomNavigation", "The items list should not have more than 5 items")
            }
            view.items.add(ahBottomNavigationItem)
            view.createItems()

            // The item just added is the last one, so equal items each load their icon into their own slot.
            val itemIndex = view.items.size - 1
            loadIcon(itemIndex, item)
        }

        // The one listener is registered again on every call, so repeated setItems calls leave a
        // single listener attached.
        this.cartRepository.removeListener(badgeListener)
        this.cartRepository.addListener(badgeListener)

        // Seeds each badge with the count known now, so badges show a value before any counter
        // event arrives; items without a badge are skipped.
        for (item in newItems) {
            val badge = item.badge ?: continue
            val badgeIdentifier = badge.counterId

            updateBadge(
                this.cartRepository.getCount(badgeIdentifier),
                badgeIdentifier
            )
        }
    }

    /**
     * Replaces one tab in place; an index outside items makes the list assignment throw before the
     * view is touched.
     */
    override fun updateItem(index: Int, item: TabBarItem) {
        items[index] = item

        view.getItem(index).title = item.text
        loadIcon(index, item)
    }

    /**
     * Called from setItems and from BadgeListener. Every item whose badge has this counter id is
     * updated, so several tabs can share one counter. For example, with showZero false a count of
     * 0 removes the badge, while a count of 3 shows "3" in the badge's own font, colors and size.
     */
    internal fun updateBadge(newCount: Int, badgeIdentifier: String) {
        items.forEachIndexed { index, item ->
            val badge = item.badge ?: return@forEachIndexed
            if (badge.counterId != badgeIdentifier) return@forEachIndexed

            when {
                // A count of zero or less hides the badge unless showZero is set; with showZero
                // set, 0 is shown as "0".
                !badge.showZero && newCount <= 0 -> view.removeNotification(index)

                else -> {
                    view.setNotification(
                        AHNotification().apply {
                            text = newCount.toString()
                            textColor = badge.style.fontColor
                            textSize = badge.style.fontSize
                            typeface = context.getFont(badge.style.fontName)
                            backgroundColor = badge.style.backgroundColor
                        },
                        index
                    )
                }

            }
        }
    }

    override fun createTabBarViewsController() = TabBarViewsControllerImpl(this)

    override fun setNotificationColor(color: Int) {
        view.setNotificationBackgroundColor(color)
    }

    override fun setItemEnabled(index: Int, enabled: Boolean) {
        view.setItemEnabled(index, enabled)
    }

    override fun hide() {
        view.visibility = View.GONE
    }

    override fun show() {
        view.visibility = View.VISIBLE
    }

    /**
     * Each group of settings is followed by createItems, which rebuilds the items, so they are
     * built with the values just set.
     */
    override fun applyStyle(style: ConfigStyle, tabBarStyle: ConfigTabBarStyle) {
        // General
        view.setNotificationBackgroundColor(Color.parseColor(style.tabBarBadgeColor))
        view.setDefaultBackgroundColor(tabBarStyle.backgroundColor)

        // Icon
        val iconSizeDp = tabBarStyle.iconSize.toFloat()
        // Converts the configured size from dp to pixels with the activity's display density
        // before handing it to the view.
        val iconSizePx = iconSizeDp.convertDpToPixel(this.context)
        view.setIconSize(iconSizePx)
        view.titleColorActive = tabBarStyle.labelSelectedFontColor
        view.iconColorActive = tabBarStyle.iconSelectedTintColor
        view.createItems()
        view.titleColorInactive = tabBarStyle.labelDefaultFontColor
        view.iconColorInactive = tabBarStyle.iconDefaultTintColor
        view.createItems()

        // Title
        val labelFontSizeDp = tabBarStyle.labelFontSize.toFloat()
        // The label size is read as sp and turned into pixels with the display's metrics; for
        // example, 12 sp at a scaling of 2 gives 24 px. Selected and unselected labels get the
        // same size.
        view.titleActiveTextSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, labelFontSizeDp, view.resources.displayMetrics
        )
        view.titleInactiveTextSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, labelFontSizeDp, view.resources.displayMetrics
        )
        view.createItems()

        val selectedTypeface = context.getFont(tabBarStyle.labelSelectedFontName)
        val inactiveTypeface = context.getFont(tabBarStyle.labelDefaultFontName)
        // Fonts are resolved by name through the activity, one for the selected label and one for
        // the others.
        view.setTypeFace(selectedTypeface, inactiveTypeface)

        // Translucent
        view.alpha = if (tabBarStyle.translucent) 0.5f else 1.0f

        // Show/Hide text
        view.titleState = if (tabBarStyle.showLabelText) {
            AHBottomNavigation.TitleState.ALWAYS_SHOW
        } else {
            AHBottomNavigation.TitleState.ALWAYS_HIDE
        }
    }

    private fun loadIcon(index: Int, item: TabBarItem) {
        // Icons load off the main thread and are applied back on it, in the activity's scope, which
        // its destruction cancels.
        context.lifecycleScope.launch {
            val drawable = withContext(Dispatchers.IO) {
                val stateList = StateListDrawable()
                item.activeIcon?.let { icon ->
                    stateList.addState(
                        intArrayOf(android.R.attr.state_selected, 0),
                        icon.drawable()
                    )
                }
                // Added last because a state list uses the first entry that matches and the
                // wildcard matches every state; with no activeIcon it is the only entry.
                stateList.addState(
                    StateSet.WILD_CARD,
                    item.icon.drawable()
                )
                stateList
            }

            // Back on the main thread, the new drawable replaces the item's icon, drawableRes is
            // cleared to 0, and refresh redraws the bar.
            view.getItem(index).apply {
                this.drawable = drawable
                drawableRes = 0
            }

            view.refresh()
        }
    }

}
