/*
 * Shows configurable list menus as animated fullscreen overlays, and also serves the same menus as
 * native section pages. The config's entries are decoded into menu models during register. The
 * action delegate then looks one up by "menu_id", inflates and styles it, and slides it in. The
 * back button, an outside tap, the close button or an item pick slides it out again. Native pages
 * get one cached view holder per page id until the section asks for a different URL. initialize
 * must run before register, because the lazy splash wrapper and every styling step read the
 * lateinit globalAccessPoint.
 */
package ai.meldavex.allianz.plugins.nativemenu

import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.hub.PluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin
import ai.meldavex.mobile.framework.exported.plugin.plugin.SdkLifecycleListener
import ai.meldavex.mobile.framework.js.injections.JsInjectionSingleShot
import ai.meldavex.mobile.framework.section.WebSectionController
import ai.meldavex.mobile.framework.section.listeners.WebSectionListener
import ai.meldavex.mobile.framework.shared.getDrawable
import ai.meldavex.mobile.framework.shared.getFont
import ai.meldavex.mobile.framework.shared.toPixels
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.json.JSONObject

/**
 * At most one overlay menu is open at a time; opening another one first closes the current one.
 */
class NativeMenu(private val context: Context) : Plugin {
    private var accessPoint: PluginAccessPoint? = null
    private lateinit var globalAccessPoint: GlobalPluginAccessPoint
    /**
     * Keyed by the config's top-level keys, which are the ids that "menu_id" and native page URLs
     * must use.
     */
    private var nativeMenus = mutableMapOf<String, PluginNativeMenus>()
    /**
     * currentMenuView and currentMenu are set together and cleared together, so
     * removeViewFromOverlayIfNeeded can assert currentMenu whenever a view is present.
     */
    private var currentMenuView: View? = null
    private var currentMenu: PluginNativeMenus? = null
    private var closeButton: ImageView? = null

    /**
     * Caches the page URL and view holder per key so that repeated provider calls reuse one
     * holder.
     */
    private val nativeSectionPageInfoMap = mutableMapOf<Int, NativeSectionPageInfo>()

    /**
     * Lazy because globalAccessPoint is only set in initialize; the first access happens in
     * register.
     */
    private val mSplashScreenWrapper: SplashScreenWrapper by lazy {
        SplashScreenWrapper(globalAccessPoint)
    }

    override val id: String
        get() = "native_menus"

    override val info: Plugin.Info
        get() = Plugin.Info("1.0.0", "1")

    private val sectionUrlPrefix
        get() = "native://${id}/"

    private val forceLogoutScript
        get() = JsInjectionSingleShot("window.doForceLogout()")

    override suspend fun initialize(globalAccessPoint: GlobalPluginAccessPoint) {
        this.globalAccessPoint = globalAccessPoint
        // Returns true only when an open menu was closed, so any other back press is left to the
        // host.
        globalAccessPoint.setBackButtonDelegate {
            var backHandled = false
            if (currentMenuView != null) {
                removeViewFromOverlayIfNeeded()
                backHandled = true
            }
            backHandled
        }
    }

    override fun register(accessPoint: PluginAccessPoint, config: String) {
        this.accessPoint = accessPoint

        accessPoint.setSplashscreenListener(mSplashScreenWrapper)

        // Each value must itself be a JSON string that decodes to PluginNativeMenus; a bad entry
        // throws out of register, and keys already added stay in the map.
        val json = JSONObject(config)
        for (key in json.keys()) {
            val menuConfig =
                Json.decodeFromString<PluginNativeMenus>(json.getString(key))
            nativeMenus[key] = menuConfig
        }
        accessPoint.setNativePageProvider { pageId, url ->
            if (!url.startsWith(sectionUrlPrefix)) {
                // Only native pages are handled here
                return@setNativePageProvider null
            }

            val viewId = url.substring(sectionUrlPrefix.length)
            // An existing entry for this page id is reused as is, whatever the URL; a new holder
            // is built only when none is cached.
            val pageInfo = nativeSectionPageInfoMap[pageId]
                ?: NativeSectionPageInfo(url, createViewHolder(viewId))

            nativeSectionPageInfoMap[pageId] = pageInfo
            return@setNativePageProvider pageInfo.pageVH.requestView(
                globalAccessPoint.activity
            )
        }
        // The payload must be JSON with a "menu_id" string; a missing key throws from JSONObject,
        // and an unknown id throws from getMenuFromId.
        accessPoint.setActionDelegate {
            val jsonObject = JSONObject(it)
            val menuId = jsonObject.getString("menu_id")

            // A fresh view is inflated for each action, so nothing carries over from a previous
            // menu.
            val menuView = LayoutInflater.from(globalAccessPoint.activity)
                .inflate(R.layout.native_menu_view, null, false) as ConstraintLayout
            val menuModel = getMenuFromId(menuId)
            applyListMenu(menuView, menuModel)

            addViewToOverlay(menuView, menuModel)
        }
        accessPoint.setSdkLifecycleListener(object : SdkLifecycleListener {
            override fun onLoginSectionReady(controller: WebSectionController) {
                mSplashScreenWrapper.hide()
            }

            override fun onSectionsReady(controllers: List<WebSectionController>) {
                // Each listener is tagged with its controller's position in the section list.
                controllers.forEachIndexed { sectionIndex, controller ->
                    controller.addListener(ClearNativeSectionViewHoldersListener(sectionIndex))
                }
            }
        })
    }

    /**
     * The login controller, when present, is appended after the regular sections.
     */
    private fun getAllSectionControllers(accessPoint: PluginAccessPoint): List<WebSectionController> {
        val loginSectionController = accessPoint.loginSectionController
        val sectionControllers = accessPoint.sectionControllers
        return if (loginSectionController != null) {
            sectionControllers + loginSectionController
        } else {
            sectionControllers
        }
    }

    override fun unregister() {
        // Closes any open menu before the delegates are detached, while globalAccessPoint can
        // still remove the overlay.
        removeViewFromOverlayIfNeeded()
        this.accessPoint?.setNativePageProvider(null)
        this.accessPoint?.setActionDelegate(null)
        this.accessPoint?.setSdkLifecycleListener(null)
        this.accessPoint = null
    }

    private fun addViewToOverlay(menuView: View, menuModel: PluginNativeMenus) {
        // Replace any menu that is already showing
        removeViewFromOverlayIfNeeded()
        animateIn(menuView, menuModel.layoutPresentation)
        currentMenu = menuModel
        currentMenuView = menuView
    }

    private fun removeViewFromOverlayIfNeeded() {
        currentMenuView?.let {
            // State is cleared at once, while the overlay itself is removed later, near the end of
            // the out animation.
            animateOut(it, currentMenu!!.layoutPresentation)
            currentMenuView = null
            currentMenu = null
        }
    }

    private fun animateIn(view: View, presentation: LayoutPresentation) {
        // Kept invisible until the first animation frame has moved the panel off its resting
        // place, so it never flashes fully open.
        view.visibility = View.INVISIBLE
        globalAccessPoint.nativeOverlaysController.addFullscreenOverlay(view)
        animateMenu(view, 1f, 0f, presentation) {
            // The animation runs from 1 to 0, so any value below 0.99 means the panel has started
            // sliding in.
            if (it < 0.99f) {
                view.visibility = View.VISIBLE
            }
        }
    }

    private fun animateOut(view: View, presentation: LayoutPresentation) {
        animateMenu(view, 0f, 1f, presentation) {
            // The animation runs from 0 to 1; the overlay is only detached once the panel is
            // almost fully off screen.
            if (it > 0.99f) {
                globalAccessPoint.nativeOverlaysController.removeFullscreenOverlay(view)
            }
        }
    }

    /**
     * The animated value is the panel's offset as a fraction of its size: 0 is in place and 1 is
     * fully off screen. Left menus shift by −width × value (width 600 px at 0.5 gives −300 px).
     * Bottom menus shift by height × value (800 px at 0.25 gives 200 px). Any other presentation
     * moves nothing and only runs additionalAction.
     */
    private fun animateMenu(
        view: View,
        startValue: Float,
        endValue: Float,
        presentation: LayoutPresentation,
        additionalAction: (Float) -> Unit
    ) {
        // Posted so the view sizes are read after layout
        view.post {
            // All four parts move by the same offset, derived from the background's size, so they
            // slide as one panel.
            val closeButton = view.findViewById<View>(R.id.menu_close_button)
            val logo = view.findViewById<View>(R.id.menu_logo)
            val content = view.findViewById<View>(R.id.menu_content)
            val background = view.findViewById<View>(R.id.menu_background)

            val animator = ValueAnimator.ofFloat(startValue, endValue).apply {
                duration = NativeMenuKt.ANIMATION_DURATION
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener {
                    when (presentation) {
                        LayoutPresentation.left -> {
                            background.translationX =
                                ((-background.width) * (it.animatedValue as Float))
                            logo.translationX =
                                ((-background.width) * (it.animatedValue as Float))
                            content.translationX =
                                ((-background.width) * (it.animatedValue as Float))
                            closeButton.translationX =
                                ((-background.width) * (it.animatedValue as Float))
                        }

                        LayoutPresentation.bottom -> {
                            background.translationY =
                                ((background.height) * (it.animatedValue as Float))
                            logo.translationY =
                                ((background.height) * (it.animatedValue as Float))
                            content.translationY =
                                ((background.height) * (it.animatedValue as Float))
                            closeButton.translationY =
                                ((background.height) * (it.animatedValue as Float))
                        }

                        else -> {}
                    }
                    additionalAction(it.animatedValue as Float)
                }
            }
            animator.start()
        }
    }

    /**
     * isSectionViewHolder is true for native pages, which are not overlays and so get no close
     * button.
     */
    private fun applyListMenu(
        view: ConstraintLayout,
        menu: PluginNativeMenus,
        isSectionViewHolder: Boolean = false
    ) {
        // Tapping outside the menu closes it
        view.setOnClickListener(::dismissMenuClickHandler)

        val menuList = view.findViewById<RecyclerView>(R.id.menu_content)
        val adapterItems = menu.items.map {
            ListMenuEntry(
                it.iconFilename,
                it.title,
                it.script
            )
        }
        // listStyle must be non-null; toAdapterStyle throws on a missing font or an unparsable
        // color.
        menuList.adapter =
            ListMenuAdapter(adapterItems, toAdapterStyle(menu.listStyle!!), { script ->
                removeViewFromOverlayIfNeeded()
                runScriptOnActiveSection(script)
            })
        menuList.layoutManager = LinearLayoutManager(menuList.context)
        // The check keeps a second bind of the same view from stacking another divider.
        if (menuList.itemDecorationCount == 0) {
            val divider = object : DividerItemDecoration(menuList.context, DividerItemDecoration.VERTICAL) {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    val viewHolderPos = parent.getChildAdapterPosition(view)
                    // With 5 items, position 4 matches itemCount − 1 and gets empty offsets, so no
                    // separator is drawn below it.
                    val isLastViewHolder = viewHolderPos == state.itemCount - 1

                    // No separator after the last entry
                    if (isLastViewHolder) {
                        outRect.setEmpty()
                    } else {
                        super.getItemOffsets(outRect, view, parent, state)
                    }
                }
            }
            // Throws if the separator drawable cannot be loaded.
            divider.setDrawable(
                ContextCompat.getDrawable(
                    menuList.context,
                    R.drawable.separator_layer
                )!!
            )
            menuList.addItemDecoration(divider)
        }

        val footerButton = view.findViewById<Button>(R.id.footer_button)
        footerButton.setOnClickListener(::forceLogoutClickHandler)

        if (!isSectionViewHolder) {
            setCloseButton(view, menu)
        }

        setEdgePositions(view, menu)
        applyLogo(view, menu.listStyle?.logo)

        val menuBackground = view.findViewById<View>(R.id.menu_background)
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        menuBackground.setBackgroundColor(Color.parseColor(menu.listStyle!!.backgroundColor))
        // Taps on the menu itself must not reach the dismissing root view
        menuBackground.setOnClickListener(::noOpClickHandler)
    }

    /**
     * Guidelines are fractions of the root view. Full size covers the whole view, a half left menu
     * ends at 66% of the width, and a half bottom menu starts at 50% of the height. Any other pair
     * leaves the guidelines as the layout sets them.
     */
    private fun setEdgePositions(view: ConstraintLayout, menu: PluginNativeMenus) {
        val rightEdge = view.findViewById<Guideline>(R.id.right_menu_edge)
        val topEdge = view.findViewById<Guideline>(R.id.top_menu_edge)

        when (Pair(menu.layoutPresentation, menu.layoutSize)) {
            Pair(LayoutPresentation.bottom, LayoutSize.full),
            Pair(LayoutPresentation.left, LayoutSize.full) -> {
                rightEdge.setGuidelinePercent(1f)
                topEdge.setGuidelinePercent(0f)
            }

            Pair(LayoutPresentation.left, LayoutSize.half) -> {
                rightEdge.setGuidelinePercent(0.66f)
                topEdge.setGuidelinePercent(0f)
            }

            Pair(LayoutPresentation.bottom, LayoutSize.half) -> {
                rightEdge.setGuidelinePercent(1f)
                topEdge.setGuidelinePercent(0.5f)
            }
        }
    }

    /**
     * Shows the style's logo, a drawable by name, at the top of the menu; without one the logo view
     * is hidden.
     */
    private fun applyLogo(view: ConstraintLayout, logo: Logo?) {
        val logoView = view.findViewById<ImageView>(R.id.menu_logo)
        logoView.setImageDrawable(logo?.let { view.context.getDrawable(it.filename) })
        logoView.visibility = if (logo != null) View.VISIBLE else View.GONE
    }

    private fun setCloseButton(view: ConstraintLayout, menu: PluginNativeMenus) {
        // Without a closeAction, the button keeps its layout defaults and closeButton keeps its
        // previous value.
        val closeAction = menu.listStyle?.closeAction ?: return
        closeButton = view.findViewById<ImageView>(R.id.menu_close_button)
        closeButton?.let { closeButton ->
            closeButton.setImageDrawable(
                view.context.getDrawable(
                    closeAction.icon
                )
            )
            closeButton.setImageTintList(ColorStateList.valueOf(Color.parseColor(closeAction.iconColor)))

            val iconSize = closeAction.iconSize.toPixels(globalAccessPoint.activity.resources)
            val padding = (50).toPixels(globalAccessPoint.activity.resources)
            // Centers the icon in a 50-unit touch area. For example, if 50 converts to 150 px and
            // the icon to 72 px, each side gets (150 − 72) / 2 = 39 px of padding.
            val halfDiff = if (padding > iconSize) (padding - iconSize) / 2 else 0
            closeButton.setPadding(halfDiff, halfDiff, halfDiff, halfDiff)
            closeButton.setOnClickListener(::closeButtonClickHandler)
            closeButton.visibility = View.VISIBLE
        }
    }

    /**
     * Throws a plain Exception for an unknown id; callers do not catch it.
     */
    private fun getMenuFromId(id: String): PluginNativeMenus {
        return this.nativeMenus.get(id)
            ?: throw Exception("Menu with id $id was not found")
    }

    /**
     * Every color must parse and both fonts must exist, or this throws; only the chevron is
     * optional.
     */
    private fun toAdapterStyle(style: ListStyle): ListMenuItemsStyle {
        val backgroundColor = Color.parseColor(style.listEntryBackgroundColor)
        val backgroundSelectedColor =
            Color.parseColor(style.listEntrySelectedBackgroundColor)
        val labelFontColor = Color.parseColor(style.labelFontColor)
        val labelSelectedFontColor = Color.parseColor(style.labelSelectedFontColor)
        val iconColor = Color.parseColor(style.iconColor)
        val iconSelectedColor = Color.parseColor(style.iconSelectedIconColor)
        val labelFont = globalAccessPoint.activity.getFont(style.labelFontName)
            ?: throw Exception("Missing a font named ${style.labelFontName}")
        val labelSelectedFont =
            globalAccessPoint.activity.getFont(style.labelSelectedFontName)
                ?: throw Exception("Missing a font named ${style.labelSelectedFontName}")
        val labelFontSize = style.labelFontSize
        val iconSize = style.iconSize.toPixels(globalAccessPoint.activity.resources)
        val chevron =
            style.listChevronFilename?.let {
                globalAccessPoint.activity.getDrawable(
                    it
                )
            }
        return ListMenuItemsStyle(
            itemBackgroundDefault = backgroundColor,
            itemBackgroundSelected = backgroundSelectedColor,
            itemFontColorDefault = labelFontColor,
            itemFontColorSelected = labelSelectedFontColor,
            itemIconColorDefault = iconColor,
            itemIconColorSelected = iconSelectedColor,
            itemFontDefault = labelFont,
            itemFontSelected = labelSelectedFont,
            itemFontSize = labelFontSize,
            itemIconSize = iconSize,
            chevron = chevron
        )
    }

    private fun runScriptInAllSections(script: JsInjectionSingleShot) {
        // Does nothing after unregister. The login section is included so it receives the script
        // too.
        this.accessPoint?.let { accessPoint ->
            val controllers = getAllSectionControllers(accessPoint)
            for (controller in controllers) {
                controller.runScript(script)
            }
        }
    }

    private fun runScriptOnActiveSection(script: String) {
        // Requires a registered access point. The target is the section the navigation controller
        // reports as active.
        this.accessPoint!!.let { accessPoint ->
            val sectionIndex =
                accessPoint.sectionNavigationController.getActiveSectionIndex()
            val sectionController =
                accessPoint.sectionControllers.get(sectionIndex)

            // Load a blank page before running the script
            sectionController.loadUrl("about:blank")

            // Run the script after a short delay
            Handler(context.getMainLooper())
                .postDelayed({ sectionController.runScript(JsInjectionSingleShot(script)) }, 200)
        }
    }

    private fun noOpClickHandler(view: View) {
    }

    private fun dismissMenuClickHandler(view: View) {
        removeViewFromOverlayIfNeeded()
    }

    private fun forceLogoutClickHandler(view: View) {
        // Sends the logout script to every section, returns to the first section and shows the
        // splash screen, which onLoginSectionReady hides again.
        runScriptInAllSections(forceLogoutScript)
        accessPoint?.sectionNavigationController?.switchToSection(0)
        mSplashScreenWrapper.show()
    }

    private fun closeButtonClickHandler(view: View) {
        removeViewFromOverlayIfNeeded()
    }

    /**
     * The menu is looked up each time the holder binds, so an unknown id throws at bind time
     * rather than here.
     */
    private fun createViewHolder(menuId: String): RecyclableViewHolder {
        return RecyclableViewHolder(R.layout.native_menu_view) { view ->
            this.applyListMenu(view as ConstraintLayout, getMenuFromId(menuId), true)
        }
    }

    inner class ClearNativeSectionViewHoldersListener(val sectionIndex: Int) : WebSectionListener() {
        /**
         * When the section asks for a URL other than the cached one, the cached entry is dropped,
         * so the next provider call builds a fresh holder.
         */
        override fun onUrlRequested(url: String) {
            val viewHolder = nativeSectionPageInfoMap[sectionIndex] ?: return
            if (viewHolder.pageUrl != url) {
                nativeSectionPageInfoMap.remove(sectionIndex)
            }
        }
    }

    /**
     * Pairs the URL a native page was created for with the view holder that renders it.
     */
    internal data class NativeSectionPageInfo(val pageUrl: String, val pageVH: RecyclableViewHolder)
}
