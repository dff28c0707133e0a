package navbutton

import android.content.Context
import app.config.ConfigButton
import app.config.ConfigFloatingButton
import app.config.ConfigSection
import app.config.FeatureType
import app.framework.core.LocalCache
import imaging.toImageProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/** Builds the presenters of a section's navbar and floating buttons from the config. */
object NavButtons : KoinComponent {

    /**
     * The presenter of [button] in section [sectionId]: one state per config state (null when the
     * button has none), visibility updates from the plugins' actions of that section, and a
     * [NavButtonLayout] view.
     */
    fun create(
        context: Context,
        button: ConfigButton,
        sectionId: Int,
        view: NavButtonView = NavButtonLayout(context)
    ): NavButtonPresenter? {
        // A button without states has nothing to show or tap, so the caller gets null and leaves
        // the button out.
        if (button.states.isEmpty()) return null
        // The states keep the config order and go into a fresh ArrayList that the presenter owns.
        val states = ArrayList(button.states.map {
            ButtonState(it.id, it.action, it.icon.toImageProvider(context), it.badge, it.defaultColor, it.pressedColor)
        })
        return NavButtonPresenter(button.stateScript, states, get<LocalCache>().getActionFlow(sectionId), view)
    }

    /** The floating buttons of [section] (index [sectionId]), each with where it goes. */
    fun floatingButtons(context: Context, section: ConfigSection, sectionId: Int): List<Pair<NavButtonPresenter, FeatureType>> =
        section.floatingButtons.mapNotNull { floating: ConfigFloatingButton ->
            val view = NavButtonLayout(context, floating.defaultColor, floating.selectedColor)
            // Buttons without states are dropped by mapNotNull, so no null pair is left behind;
            // the floating colors go to the view, not to the states.
            create(context, floating.button, sectionId, view)?.let { it to floating.position }
        }
}
