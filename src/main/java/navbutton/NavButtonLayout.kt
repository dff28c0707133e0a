package navbutton

import ai.meldavex.mobile.framework.section.elements.ui.navbar.buttons.SquareImageView
import ai.meldavex.mobile.framework.shared.getFont
import ai.meldavex.mobile.framework.shared.toPixels
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.events.SectionEvent

/**
 * A button: its state's tinted image with a counter badge in the top-right corner. A floating button
 * has a round background, [backgroundColor] or [pressedBackgroundColor] while pressed.
 * [onClicked] hears every tap (with the state shown) before the state's request goes out.
 */
class NavButtonLayout(
    context: Context,
    private val backgroundColor: Int? = null,
    private val pressedBackgroundColor: Int? = null,
    private val onClicked: (ButtonState) -> Unit = {}
) : NavButtonView {
    private val root = FrameLayout(context)
    private val icon = SquareImageView(context)
    private val badge = TextView(context)
    // This holds the last value for each counter id, so switching state shows that state's counter
    // at once.
    private val counts = HashMap<String, Int>()
    // This is null until showState is called; taps before then are ignored.
    private var state: ButtonState? = null
    private var actionHandler: ((SectionEvent) -> Unit)? = null
    private var toggleListener: () -> Unit = {}

    init {
        val resources = context.resources
        if (backgroundColor != null) {
            // Without a pressed colour, the button keeps its colour while pressed.
            val pressed = pressedBackgroundColor ?: backgroundColor
            root.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                // The pressed set must come first: ColorStateList uses the first matching set, and
                // the empty set matches every state.
                color = ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
                    intArrayOf(pressed, backgroundColor)
                )
            }
            root.elevation = 6.toPixels(resources).toFloat()
            // A floating button has the size of a material floating action button.
            val size = 56.toPixels(resources)
            // Setting this here means the touch-target default below leaves a floating button at
            // 56.
            root.layoutParams = ViewGroup.LayoutParams(size, size)
            val padding = 14.toPixels(resources)
            // Padding of 14 on each side leaves the image 28 of the 56 across.
            icon.setPadding(padding, padding, padding, padding)
        }
        // A button added without layout params keeps a touch-target size (a navbar sets its own).
        if (root.layoutParams == null) root.layoutParams = ViewGroup.LayoutParams(48.toPixels(resources), 48.toPixels(resources))
        root.addView(icon, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        badge.gravity = Gravity.CENTER
        // The minimum width keeps a one-digit badge from being narrower than it is tall.
        badge.minWidth = 16.toPixels(resources)
        val badgePadding = 3.toPixels(resources)
        badge.setPadding(badgePadding, 0, badgePadding, 0)
        // The badge stays hidden until updateBadge finds a count to show.
        badge.visibility = View.GONE
        // It is added after the icon, so the badge draws on top of it.
        root.addView(badge, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        // The image takes the taps, so its pressed state tints it.
        icon.setOnClickListener {
            val current = state ?: return@setOnClickListener
            onClicked(current)
            // toggleListener is read when the toggle's script finishes, so a listener set after
            // the tap still hears it. With no action handler, only onClicked runs.
            actionHandler?.invoke(current.action.createRequest { toggleListener() })
        }
    }

    override fun getView(): View = root

    override fun showState(state: ButtonState) {
        this.state = state
        icon.setImageDrawable(state.getTintedDrawable())
        // Accessibility services read the state id.
        icon.contentDescription = state.id
        // A new state may use another counter, so the badge is recomputed.
        updateBadge()
    }

    override fun show() {
        root.visibility = View.VISIBLE
    }

    override fun hide() {
        root.visibility = View.GONE
    }

    override fun setBadge(count: Int, counterId: String) {
        // The value is stored even if the shown state uses another counter; it appears once that
        // state is shown.
        counts[counterId] = count
        updateBadge()
    }

    override fun setActionHandler(handler: (SectionEvent) -> Unit) {
        actionHandler = handler
    }

    override fun setToggleListener(listener: () -> Unit) {
        toggleListener = listener
    }

    /** The badge of the state shown, with its counter's last value; a zero shows only if the badge says so. */
    private fun updateBadge() {
        val config = state?.title
        // A counter never reported counts as 0.
        val count = config?.let { counts[it.counterId] } ?: 0
        // For example, a count of 0 with showZero false hides the badge, while 0 with showZero
        // true shows "0".
        if (config == null || (count == 0 && !config.showZero)) {
            badge.visibility = View.GONE
            return
        }
        val style = config.style
        badge.text = count.toString()
        badge.setTextColor(style.fontColor)
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.fontSize)
        // An empty name, or a font getFont cannot find, leaves the typeface unchanged.
        if (style.fontName.isNotEmpty()) badge.context.getFont(style.fontName)?.let { badge.typeface = it }
        badge.background = GradientDrawable().apply {
            // A radius this large exceeds half the badge height, so both ends come out fully
            // rounded.
            cornerRadius = 100.toPixels(badge.resources).toFloat()
            setColor(style.backgroundColor)
        }
        badge.visibility = View.VISIBLE
    }
}
