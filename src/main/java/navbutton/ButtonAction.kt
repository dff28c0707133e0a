package navbutton

import app.config.ConfigAction
import app.config.ConfigActionBack
import app.config.ConfigActionBarcode
import app.config.ConfigActionPlugin
import app.config.ConfigActionShare
import app.config.ConfigActionToggle
import app.events.BackEvent
import app.events.BarcodeScanEvent
import app.events.PluginEvent
import app.events.ShareUrlEvent
import app.events.SectionEvent
import scripting.ScriptEvaluation

/** What a button state does when tapped: the config's action. */
typealias ButtonAction = ConfigAction

/**
 * The id under which plugins report this action's visibility (`ActionController.setVisibility`): a
 * plugin action is known by its plugin id; the built-in actions by their kind, which no plugin reports.
 */
val ConfigAction.id: String
    get() = when (this) {
        is ConfigActionPlugin -> pluginId
        // Back and share are objects, matched by equality; the other kinds are classes, matched
        // with `is`.
        ConfigActionBack -> "back"
        ConfigActionShare -> "share"
        is ConfigActionToggle -> "toggle"
        is ConfigActionBarcode -> "barcode"
    }

/** The request a tap on a state with this action hands to the section; [onToggled] hears that a toggle's script ran. */
fun ConfigAction.createRequest(onToggled: () -> Unit = {}): SectionEvent = when (this) {
    // Both `when` blocks have no else branch, so a new ConfigAction kind stops compiling until it
    // is mapped here. A toggle's onToggled runs whatever the script returned.
    ConfigActionBack -> BackEvent
    ConfigActionShare -> ShareUrlEvent
    is ConfigActionToggle -> ScriptEvaluation(script) { _, _ -> onToggled() }
    is ConfigActionBarcode -> BarcodeScanEvent(urlPattern)
    is ConfigActionPlugin -> PluginEvent(pluginId, data)
}
