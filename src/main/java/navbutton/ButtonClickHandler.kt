/*
 * Routes a view click to one of several handlers chosen by the integer kind given at construction.
 * The target is cast to the type that kind expects, so a mismatched pair throws ClassCastException
 * on click, and any kind other than 0 to 4 takes the last branch.
 */
package navbutton

import ai.meldavex.allianz.plugins.filemanagement.dialog.PreviewDialog
import ai.meldavex.allianz.plugins.nativemenu.ListMenuAdapter
import ai.meldavex.allianz.plugins.nativemenu.NativeMenu
import ai.meldavex.build.screentemplates.ScreenTemplates
import ai.meldavex.grow.R
import android.view.View
import com.google.android.material.datepicker.q_2

class ButtonClickHandler(private val kind: Int, private val target: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val holder = target as ButtonStateHolder
                // Does nothing when the holder has no callback; otherwise a fresh request is built
                // from the current state's action on every click.
                holder.callback?.invoke(holder.currentState.action.createRequest())
            }
            1 -> PreviewDialog.onPreviewClicked(target as PreviewDialog, view)
            2 -> ListMenuAdapter.ListViewHolder.handleClick(target as ListMenuAdapter.ListViewHolder, view)
            3 -> NativeMenu.dismissMenuClickHandler(target as NativeMenu, view)
            4 -> ScreenTemplates.onTemplateClicked(target as Function0<Unit>, view)
            else -> {
                // Switches the date picker between calendar and text input.
                val q = target as q_2
                q.w.setEnabled(q.b().p())
                q.u_2.toggle()
                // The mode flag alternates between 1 and 0, and the content description below is
                // chosen from the new value.
                q.n_3 = if (q.n_3 == 1) 0 else 1
                val resId = if (q.n_3 == 1) R.string.mtrl_picker_toggle_to_calendar_input_mode else R.string.mtrl_picker_toggle_to_text_input_mode
                q.u_2.setContentDescription(q.u_2.getContext().getString(resId))
                q.f()
            }
        }
    }
}
