/*
 * Draws a bottom tab bar as a horizontal row of equally wide cells built from items, each with an
 * icon, an optional title and an optional badge. Changes to styling, badges, enablement and
 * selection store the new value and then rebuild every cell through createItems, so cells are
 * never updated in place. Changes to items or to the public colour and text size properties show
 * only after the next createItems or refresh. A tap on a cell goes through setCurrentItem, where
 * the listener can refuse the change.
 */
package ai.meldavex.mobile.framework.ahbottomnavigation

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.navigation.AHBottomNavigationItem
import app.notification.AHNotification

/**
 * The tab bar: one cell per item (icon, title, optional badge), the current one drawn in the
 * active colours. [createItems] rebuilds the cells from [items].
 */
class AHBottomNavigation @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /**
     * SHOW_WHEN_ACTIVE draws a title only in the current cell, and ALWAYS_HIDE draws none.
     */
    enum class TitleState { SHOW_WHEN_ACTIVE, ALWAYS_SHOW, ALWAYS_HIDE }

    /** Told of a tap: the tapped position and whether it was already the current one. */
    fun interface OnTabSelectedListener {
        fun onTabSelected(position: Int, wasSelected: Boolean): Boolean
    }

    val items: MutableList<AHBottomNavigationItem> = mutableListOf()
    private val notifications = mutableMapOf<Int, AHNotification>()
    private val disabled = mutableSetOf<Int>()
    private var listener: OnTabSelectedListener? = null
    private var activeTypeface: Typeface? = null
    private var inactiveTypeface: Typeface? = null
    /**
     * 24 dp in pixels; for example, 72 px at a density of 3.
     */
    private var iconSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, resources.displayMetrics)
    private var notificationBackgroundColor = Color.RED

    var currentItem: Int = 0
        private set
    var titleColorActive: Int = Color.BLACK
    var titleColorInactive: Int = Color.GRAY
    var iconColorActive: Int = Color.BLACK
    var iconColorInactive: Int = Color.GRAY
    var titleActiveTextSize: Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
    /**
     * Copied from the active size once, at construction; a later change to the active size does
     * not carry over.
     */
    var titleInactiveTextSize: Float = titleActiveTextSize
    var titleState: TitleState = TitleState.ALWAYS_SHOW
        set(value) { field = value; createItems() }

    /** The cells' row, the view's second child above its background. */
    private val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }

    init {
        // Zero height, so this first child takes no space until it is resized.
        addView(View(context), LayoutParams(LayoutParams.MATCH_PARENT, 0))
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        setBackgroundColor(Color.WHITE)
    }

    fun setOnTabSelectedListener(listener: OnTabSelectedListener?) { this.listener = listener }

    fun getItem(position: Int): AHBottomNavigationItem = items[position]

    fun setDefaultBackgroundColor(color: Int) = setBackgroundColor(color)

    fun setIconSize(size: Float) { iconSize = size; createItems() }

    fun setTypeFace(active: Typeface?, inactive: Typeface?) { activeTypeface = active; inactiveTypeface = inactive; createItems() }

    fun setNotificationBackgroundColor(color: Int) { notificationBackgroundColor = color; createItems() }

    fun setNotification(notification: AHNotification, position: Int) { notifications[position] = notification; createItems() }

    fun removeNotification(position: Int) { notifications.remove(position); createItems() }

    fun setItemEnabled(position: Int, enabled: Boolean) {
        if (enabled) disabled.remove(position) else disabled.add(position)
        createItems()
    }

    /** Makes [position] the current tab; with [useCallback] the listener is told as for a tap. */
    fun setCurrentItem(position: Int, useCallback: Boolean) {
        // Out-of-range positions, any position when items is empty included, are ignored.
        if (position !in items.indices) return
        val wasSelected = position == currentItem
        // Only with useCallback is the listener asked; a false answer keeps the old tab, while
        // true or no listener lets the change go ahead.
        if (useCallback && listener?.onTabSelected(position, wasSelected) == false) return
        currentItem = position
        createItems()
    }

    fun refresh() = createItems()

    fun createItems() {
        row.removeAllViews()
        // Zero width with weight 1 splits the width equally; four items get a quarter each.
        items.forEachIndexed { index, item -> row.addView(createCell(index, item), LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)) }
    }

    private fun createCell(index: Int, item: AHBottomNavigationItem): View {
        val active = index == currentItem
        val cell = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // A quarter of the icon size on every side; for example, 72 px gives 18 px.
            val pad = (iconSize / 4).toInt()
            setPadding(pad, pad, pad, pad)
            // A disabled cell, being a disabled view, does not deliver taps to its click listener.
            isEnabled = index !in disabled
            isSelected = active
            setOnClickListener { setCurrentItem(index, true) }
        }
        val iconFrame = FrameLayout(context)
        val icon = ImageView(context).apply {
            // An explicit drawable wins; otherwise a non-zero resource id is loaded; otherwise the
            // icon stays empty.
            setImageDrawable(item.drawable ?: if (item.drawableRes != 0) context.getDrawable(item.drawableRes) else null)
            imageTintList = ColorStateList.valueOf(if (active) iconColorActive else iconColorInactive)
            isSelected = active
        }
        iconFrame.addView(icon, FrameLayout.LayoutParams(iconSize.toInt(), iconSize.toInt(), Gravity.CENTER))
        // The badge sits at the top end corner of the icon's frame.
        notifications[index]?.let { iconFrame.addView(createBadge(it), FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END)) }
        cell.addView(iconFrame)
        val showTitle = titleState == TitleState.ALWAYS_SHOW || (titleState == TitleState.SHOW_WHEN_ACTIVE && active)
        if (showTitle) {
            cell.addView(TextView(context).apply {
                text = item.title
                gravity = Gravity.CENTER
                setTextColor(if (active) titleColorActive else titleColorInactive)
                // Sizes are already in pixels, hence the PX unit.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, if (active) titleActiveTextSize else titleInactiveTextSize)
                (if (active) activeTypeface else inactiveTypeface)?.let { typeface = it }
            })
        }
        return cell
    }

    private fun createBadge(notification: AHNotification) = TextView(context).apply {
        text = notification.text
        // A colour of 0 means unset and falls back to white; the background below works the same
        // way.
        setTextColor(if (notification.textColor != 0) notification.textColor else Color.WHITE)
        // A size of 0 or less keeps the default; this size is in sp, unlike the titles' pixels.
        if (notification.textSize > 0) setTextSize(TypedValue.COMPLEX_UNIT_SP, notification.textSize)
        notification.typeface?.let { typeface = it }
        val pad = (iconSize / 8).toInt()
        // Each side gets twice an eighth of the icon size; for example, 72 px gives 9 px and so 18
        // px.
        setPadding(pad * 2, 0, pad * 2, 0)
        background = GradientDrawable().apply {
            // A radius equal to the icon size fully rounds the ends of any badge up to twice that
            // height.
            cornerRadius = iconSize
            setColor(if (notification.backgroundColor != 0) notification.backgroundColor else notificationBackgroundColor)
        }
    }
}
