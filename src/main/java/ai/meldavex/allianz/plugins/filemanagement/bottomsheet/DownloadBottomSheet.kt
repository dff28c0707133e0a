/*
 * Shows a modal bottom sheet that lists download actions in a single-column list and reports the
 * option the user taps. The nested Builder creates one sheet and fills its lateinit fields;
 * context, data, title and callback must all be set before show(), since show(), onCreateView()
 * and onOptionChoose() read them and an unset lateinit throws
 * UninitializedPropertyAccessException. Taps travel from the adapter back through onOptionChoose,
 * which closes the sheet and then calls the stored block. Once the sheet reaches the expanded
 * state, its background is swapped for a shaped drawable.
 */
package ai.meldavex.allianz.plugins.filemanagement.bottomsheet

import ai.meldavex.allianz.plugins.filemanagement.R
import ai.meldavex.allianz.plugins.filemanagement.data.DownloadOption
import ai.meldavex.allianz.plugins.filemanagement.databinding.DownloadBottomSheetBinding
import ai.meldavex.allianz.plugins.filemanagement.listener.OnOptionChooseListener
import ai.meldavex.mobile.framework.MainScreenActivity
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class DownloadBottomSheet private constructor() : BottomSheetDialogFragment(), OnOptionChooseListener {

    /**
     * Inflated once, on first access in onCreateView, with the fragment's own inflater, and then
     * reused.
     */
    private val binding by lazy {
        DownloadBottomSheetBinding.inflate(this.layoutInflater)
    }

    private lateinit var titleText: String

    private lateinit var activity: MainScreenActivity
    private lateinit var data: List<DownloadBottomSheetItem>
    private lateinit var onOptionChooseBlock: (DownloadOption) -> Unit

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The cast exposes the behavior so a state callback can be attached.
        dialog as BottomSheetDialog

        dialog.behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Only the expanded state swaps the background, and nothing restores it, so the
                // shaped drawable stays for the rest of the dialog's life.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.background = bgDrawable
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit
        })
        return dialog
    }

    override fun getTheme() = R.style.DownloadBottomSheetDialog

    /**
     * The lazy adapter reads data on first use, so withData must run before the view is created;
     * the sheet passes itself in as the click listener.
     */
    private val adapter: DownloadBottomSheetAdapter by lazy { DownloadBottomSheetAdapter(data, this) }

    /**
     * requireActivity throws if the fragment is detached; this first runs when the sheet first
     * expands.
     */
    private val bgDrawable by lazy {
        AppCompatResources.getDrawable(requireActivity(), R.drawable.download_bottom_sheet_shape)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding.title.text = titleText

        // A span count of 1 makes the grid a single vertical column.
        binding.rv.layoutManager = GridLayoutManager(activity, 1)
        binding.rv.adapter = adapter

        return binding.root
    }

    override fun onOptionChoose(downloadOption: DownloadOption) {
        // Dismisses even after state is saved, then hands the option to the caller's block.
        dismissAllowingStateLoss()
        onOptionChooseBlock(downloadOption)
    }


    class Builder {

        /**
         * Each Builder owns exactly one sheet, so calling show() twice on the same Builder reuses
         * that fragment instance.
         */
        private val sheet = DownloadBottomSheet()

        fun withContext(activity: MainScreenActivity): Builder {
            sheet.activity = activity
            return this
        }

        fun withData(data: List<DownloadBottomSheetItem>): Builder {
            sheet.data = data
            return this
        }

        fun setTitleText(text: String): Builder {
            sheet.titleText = text
            return this
        }

        fun onDownloadOptionChoose(block: (DownloadOption) -> Unit): Builder {
            sheet.onOptionChooseBlock = block
            return this
        }

        fun show() {
            sheet.show(sheet.activity.supportFragmentManager, TAG)
        }

    }

    companion object {
        val TAG = "DownloadBottomSheetDialogFragment"

        /**
         * Four file actions, a divider, then three link actions, all shared Action instances.
         */
        val defaultItemList = listOf(
            DownloadBottomSheetItem.DefaultActions.sendFile,
            DownloadBottomSheetItem.DefaultActions.downloadFile,
            DownloadBottomSheetItem.DefaultActions.previewFile,
            DownloadBottomSheetItem.DefaultActions.openFile,
            DownloadBottomSheetItem.Divider,
            DownloadBottomSheetItem.DefaultActions.shareLink,
            DownloadBottomSheetItem.DefaultActions.copyLink,
            DownloadBottomSheetItem.DefaultActions.openLink
        )

    }

}
