/*
 * Drives a navigation button that shows one of several ButtonStates and shows or hides its view.
 * Construction shows the first state while hidden, registers for counter changes, starts
 * collecting action updates in its own coroutine scope, and wires the view's action and toggle
 * callbacks. A state is picked either by a script dispatched through listener, whose result names
 * a state id, or by cycling through the list. Visibility then follows the ActionState whose
 * actionId matches the selected state.
 */
package navbutton

import app.bridge.CounterListener
import app.framework.core.ActionState
import app.framework.core.CartRepository
import org.koin.core.component.KoinComponent
import helpers.CollectionUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import android.view.View
import app.events.SectionEventHandler
import scripting.ScriptEvaluation

class NavButtonPresenter(
    private val script: String,
    private val states: ArrayList<ButtonState>,
    actionUpdatesFlow: MutableStateFlow<List<ActionState>>,
    val view: NavButtonView
) : NavButtonContract, KoinComponent {

    val actionUpdates: Flow<List<ActionState>> = actionUpdatesFlow
    private var selectedState: ButtonState? = null
    // Resolved from the root scope of the dependency container.
    private val resolver: CartRepository = getKoin().scopes.root.get(null, CartRepository::class, null)
    private val counterListener = CounterListener(1, this)
    private val scope = lazy(DefaultScopeSupplier)
    @set:JvmName("assignListener")
    var listener: SectionEventHandler? = null

    init {
        // states must not be empty, or this throws. selectedState stays null here, so action
        // updates are ignored until a state is selected.
        view.showState(states[0])
        view.hide()
        resolver.addListener(counterListener)
        scope.value.launch {
            ActionUpdatesCollector(this@NavButtonPresenter).run()
        }
        view.setActionHandler(DispatchCallback(0, this))
        view.setToggleListener(::onToggled)
    }

    /** A toggle's script ran: the state script chooses the state again; without one, the next state shows. */
    private fun onToggled() {
        // Without a selection, indexOf gives -1, so the first state is chosen. With three states,
        // index 2 wraps to (2+1)%3 = 0.
        if (script.isNotEmpty()) runScript()
        else selectState(states[(states.indexOf(selectedState) + 1) % states.size])
    }

    internal fun applyActions(list: List<ActionState>) {
        val current = selectedState ?: return
        val match = list.firstOrNull { it.actionId == current.actionId } ?: return
        if (match.visible) view.show() else view.hide()
    }

    internal fun selectState(state: ButtonState?) {
        if (state == null) {
            view.hide()
            selectedState = null
            return
        }
        // Selecting the same instance again does nothing, so the badge and the collector below run
        // only on a real change.
        if (state == selectedState) return
        selectedState = state
        view.showState(state)
        view.show()
        state.title?.let {
            val id = it.counterId
            view.setBadge(resolver.count(id), id)
        }
        // Applies the action list again for the newly selected actionId.
        scope.value.launch {
            ShowViewCollector(this@NavButtonPresenter).run()
        }
    }

    override fun setListener(listener: SectionEventHandler) { this.listener = listener }
    override fun getView(): View = view.getView()
    override fun destroy() { listener = null; resolver.removeListener(counterListener); scope.value.cancel() }
    override fun runScript() {
        // Without a script, the first state is selected only if none is selected yet. With a
        // script, nothing happens until a listener is set.
        if (script.isEmpty()) {
            if (selectedState == null) selectState(states.first())
        } else {
            listener?.let {
                it.dispatch(
                    ScriptEvaluation(script) { res, _ ->
                        val id = CollectionUtils.cleanResult(res)
                        // A result of "null" means no state should be shown.
                        if (id != "null") selectState(states.firstOrNull { it.id == id })
                        else {
                            view.hide()
                            selectedState = null
                        }
                    }
                )
            }
        }
    }
}
