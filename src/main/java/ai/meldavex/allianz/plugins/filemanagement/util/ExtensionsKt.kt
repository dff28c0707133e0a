/*
 * Small extensions for the web section and dialogs: one looks up a JS interface by name, and one
 * stretches a dialog window to full screen. The dialog helper only acts once the dialog and its
 * window exist.
 */
package ai.meldavex.allianz.plugins.filemanagement.util

import ai.meldavex.mobile.framework.js.interfaces.JsInterfaceInjection
import ai.meldavex.mobile.framework.section.WebSectionController
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment

fun WebSectionController.findInterfaceByName(name: String) =
    interfaces.find{it.name == name}

fun DialogFragment.setWindowParams(){
    // The window's content is swapped for a new empty full-size FrameLayout, replacing whatever
    // view the dialog had. The window is then sized to match its parent in both directions.
    dialog?.window?.let { window ->
        val containerView = FrameLayout(window.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            clipToPadding = false
        }
        window.setContentView(containerView)
        window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // re-apply the current attributes to the window
        window.attributes = window.attributes
    }
}
