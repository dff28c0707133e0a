/*
 * Binds DownloadBottomSheetItem values into RecyclerView rows whose layout holds both an action
 * area and a divider. Each bind picks the item type and shows exactly one of the two. Action rows
 * get their icon and label resolved from the row's context and a click listener that forwards the
 * action's option to the listener.
 */
package ai.meldavex.allianz.plugins.filemanagement.bottomsheet

import ai.meldavex.allianz.plugins.filemanagement.databinding.DownloadBottomSheetItemBinding
import ai.meldavex.allianz.plugins.filemanagement.listener.OnOptionChooseListener
import ai.meldavex.allianz.plugins.filemanagement.util.AbstractAdapter
import android.view.LayoutInflater
import androidx.core.view.isVisible

class DownloadBottomSheetAdapter(
    override val data: List<DownloadBottomSheetItem>,
    private val listener: OnOptionChooseListener
) : AbstractAdapter<DownloadBottomSheetItemBinding, DownloadBottomSheetItem>() {

    override fun getBinding(layoutInflater: LayoutInflater): DownloadBottomSheetItemBinding {
        return DownloadBottomSheetItemBinding.inflate(layoutInflater)
    }

    override fun onItemBind(
        binding: DownloadBottomSheetItemBinding, data: DownloadBottomSheetItem, position: Int
    ) {
        // The sealed type makes these two branches cover every item.
        when (data) {
            is DownloadBottomSheetItem.Action -> bindAction(binding, data)
            is DownloadBottomSheetItem.Divider -> bindDivider(binding)
        }
    }

    private fun bindAction(binding: DownloadBottomSheetItemBinding, action: DownloadBottomSheetItem.Action) {
        // Both views are set on every bind because recycled rows may have shown the other item
        // type before.
        setUpVisibility(binding, true)
        setUpContent(binding, action)
        setUpListener(binding, action)
    }

    private fun bindDivider(binding: DownloadBottomSheetItemBinding) {
        setUpVisibility(binding, false)
    }

    private fun setUpContent(binding: DownloadBottomSheetItemBinding, action: DownloadBottomSheetItem.Action) {
        // Resources are resolved on each bind, and getIcon or getLabelText throws if an action has
        // neither source for that value.
        binding.icon.setImageDrawable(action.getIcon(binding.root.context))
        binding.label.text = action.getLabelText(binding.root.context)
    }

    private fun setUpListener(binding: DownloadBottomSheetItemBinding, action: DownloadBottomSheetItem.Action) {
        // Reports only the option, not the item or its position.
        binding.itemContentConstraint.setOnClickListener { listener.onOptionChoose(action.option) }
    }

    private fun setUpVisibility(binding: DownloadBottomSheetItemBinding, isAction: Boolean) {
        binding.itemContent.isVisible = isAction
        binding.divider.isVisible = !isAction
    }

}
