/*
 * Builds a section's navbar as one horizontal row: a left button container, a title slot taking
 * the remaining width and a right button container, styled from the header's style. Buttons and
 * the default title are made during construction, but taps reach nothing until bind stores the
 * section, because every click callback reads the section field when it fires. After bind, the
 * buttons' state scripts rerun when each page finishes, when the view is handed out and when an
 * overlay shows. destroy clears that field again, so later taps are ignored.
 */
package app.navbar

import ai.meldavex.mobile.framework.exported.controllers.NavbarViewController
import ai.meldavex.mobile.framework.exported.views.navbars.titles.IPublicNavbarTitle
import ai.meldavex.mobile.framework.section.listeners.WebSectionListener
import ai.meldavex.mobile.framework.shared.getFont
import ai.meldavex.mobile.framework.shared.toPixels
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.config.ConfigButton
import app.config.ConfigHeader
import app.config.ConfigTitleImage
import app.config.ConfigTitleSectionName
import app.config.TitlePosition
import app.section.WebPageSection
import imaging.toImageProvider
import navbutton.NavButtonLayout
import navbutton.NavButtonPresenter
import navbutton.NavButtons

/**
 * The navbar a section's config header describes: left buttons, the title (the section's name or a
 * logo) and right buttons on the header's background. Without a header the navbar stays hidden.
 * The buttons choose their state (state scripts) when the view is made, after each page finishes
 * and on each tick of the section; a tap tells the section's navbar button listener the id of the
 * state tapped.
 */
class ConfigNavbarManager(
    private val context: Context,
    private val header: ConfigHeader?,
    private val sectionTitle: String,
    sectionId: Int
) : NavbarManager {
    private var section: WebPageSection? = null
    private val resources = context.resources
    private val root = LinearLayout(context)
    private val leftContainer = LinearLayout(context)
    private val titleContainer = FrameLayout(context)
    private val rightContainer = LinearLayout(context)
    /**
     * createButton may return null for a config button, which mapNotNull drops, so a list can be
     * shorter than the header's.
     */
    private val leftButtons = header?.leftButtons.orEmpty().mapNotNull { createButton(it, sectionId) }
    private val rightButtons = header?.rightButtons.orEmpty().mapNotNull { createButton(it, sectionId) }
    /**
     * This runs before the init block, so titleContainer gets its first title before it is added
     * to root.
     */
    override var title: IPublicNavbarTitle = showDefaultTitle()
        private set

    init {
        root.orientation = LinearLayout.HORIZONTAL
        root.gravity = Gravity.CENTER_VERTICAL
        val style = header?.style
        if (style == null) {
            root.visibility = View.GONE
        } else {
            // A translucent navbar lets a little of the page show through.
            val background = if (style.navBarTranslucent) {
                // Keeps the colour's red, green and blue but replaces its alpha with 230 of 255;
                // for example 0xFF336699 becomes 0xE6336699.
                Color.argb(230, Color.red(style.backgroundColor), Color.green(style.backgroundColor), Color.blue(style.backgroundColor))
            } else style.backgroundColor
            root.setBackgroundColor(background)
            val side = style.navBarSideMargin.toPixels(resources)
            val vertical = style.navBarButtonMargins.toPixels(resources)
            root.setPadding(side, vertical, side, vertical)
            // The row fits a button plus its top and bottom margin; size 32 and margins 6 give 44
            // before toPixels converts it.
            root.minimumHeight = (style.navBarButtonSize + 2 * style.navBarButtonMargins).toPixels(resources)
        }
        root.addView(leftContainer, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // A width of 0 with weight 1 lets the title take whatever space the two wrap-content
        // containers leave.
        root.addView(titleContainer, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        root.addView(rightContainer, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addButtons(leftContainer, leftButtons)
        addButtons(rightContainer, rightButtons)
        // Before bind or after destroy, section is null and a title tap does nothing.
        titleContainer.setOnClickListener { section?.titleClickListener?.onTitleClick() }
    }

    private fun createButton(button: ConfigButton, sectionId: Int): NavButtonPresenter? {
        // The listener is looked up at tap time, so buttons made before bind still report to the
        // bound section.
        val view = NavButtonLayout(context, onClicked = { state -> section?.navbarButtonClickListener?.onClicked(state.id) })
        return NavButtons.create(context, button, sectionId, view)
    }

    private fun addButtons(container: LinearLayout, buttons: List<NavButtonPresenter>) {
        // Without a header style the buttons are still created and refreshed but never added to a
        // container.
        val style = header?.style ?: return
        container.orientation = LinearLayout.HORIZONTAL
        container.gravity = Gravity.CENTER_VERTICAL
        val size = style.navBarButtonSize.toPixels(resources)
        buttons.forEachIndexed { index, button ->
            val params = LinearLayout.LayoutParams(size, size)
            // Spacing is a start margin from the second button on, so three buttons get two gaps
            // and none at the edges.
            if (index > 0) params.marginStart = style.navBarButtonSpacing.toPixels(resources)
            container.addView(button.createView(), params)
        }
    }

    /**
     * The getter recomputes the list on each read, so native-section buttons appear only once a
     * section is bound.
     */
    private val allButtons: List<NavButtonPresenter>
        get() = leftButtons + rightButtons + section?.nativeSections.orEmpty().map { it.first }

    /** Each button chooses its state again (its state script runs in the page shown). */
    private fun refreshButtons() {
        allButtons.forEach { it.runScript() }
    }

    /** Puts the config's title in the title container and returns it. */
    private fun showDefaultTitle(): IPublicNavbarTitle {
        // Clearing first makes a repeat call replace the title instead of stacking a second view.
        titleContainer.removeAllViews()
        val config = header?.title
        if (config is ConfigTitleImage) {
            val image = ImageView(context)
            image.adjustViewBounds = true
            image.scaleType = ImageView.ScaleType.FIT_CENTER
            image.setImageDrawable(config.image.toImageProvider(context).getImage())
            titleContainer.addView(image, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, gravityOf(config.position)))
            return NavbarImageTitle(image)
        }
        val text = TextView(context)
        text.text = sectionTitle
        text.maxLines = 1
        text.ellipsize = TextUtils.TruncateAt.END
        if (config is ConfigTitleSectionName) {
            text.setTextColor(config.color)
            // A size of 0 or less keeps the TextView's default size; an empty or unresolved font
            // name keeps the default typeface.
            if (config.fontSize > 0) text.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.fontSize)
            if (config.fontName.isNotEmpty()) context.getFont(config.fontName)?.let { text.typeface = it }
        }
        // Any other title config, null included, shows the plain section name centred.
        val position = (config as? ConfigTitleSectionName)?.position ?: TitlePosition.CENTER
        titleContainer.addView(text, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravityOf(position)))
        return NavbarTextTitle(text)
    }

    private fun gravityOf(position: TitlePosition): Int = when (position) {
        TitlePosition.LEFT -> Gravity.START or Gravity.CENTER_VERTICAL
        TitlePosition.CENTER -> Gravity.CENTER
        TitlePosition.RIGHT -> Gravity.END or Gravity.CENTER_VERTICAL
    }

    override fun bind(section: WebPageSection) {
        this.section = section
        (leftButtons + rightButtons).forEach { it.setListener(section) }
        // Each call adds another listener, so a second bind would refresh the buttons twice per
        // page.
        section.sectionController.addListener(object : WebSectionListener() {
            override fun onFinished(url: String) = refreshButtons()
        })
    }

    override fun createView(container: ViewGroup): ViewGroup {
        (root.parent as? ViewGroup)?.removeView(root)
        refreshButtons()
        return root
    }

    override fun getViewController(): NavbarViewController = object : NavbarViewController {
        override fun getNavBarLeftButtonsContainer(): ViewGroup = leftContainer
        override fun getNavBarRightButtonsContainer(): ViewGroup = rightContainer
    }

    override fun setDefaultTitle() {
        title = showDefaultTitle()
    }

    /** A new page starts with the config's title. */
    override fun prepareForLoad() = setDefaultTitle()

    /** The overlay replaces the page, so the buttons choose their state again. */
    override fun onOverlayShown() = refreshButtons()

    /** Nothing in the navbar takes the back press; the section handles it. */
    override fun onBackPressed() {}

    /**
     * Unlike refreshButtons, this tick reruns only the config buttons, not those of native
     * sections.
     */
    override fun onSuspend() {
        (leftButtons + rightButtons).forEach { it.runScript() }
    }

    override fun destroy() {
        // This must run while section is still set, since allButtons reads the native sections
        // through it.
        allButtons.forEach { it.destroy() }
        (root.parent as? ViewGroup)?.removeView(root)
        // From here on, button and title taps resolve to null and are ignored.
        section = null
    }
}
