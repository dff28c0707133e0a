package ai.meldavex.allianz.plugins.filemanagement.dialog

import ai.meldavex.allianz.plugins.filemanagement.databinding.LayoutPreviewDialogBinding
import ai.meldavex.allianz.plugins.filemanagement.util.setWindowParams
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/** Full-screen dialog that shows a downloaded image or PDF; the cross button closes it. */
class PreviewDialog : DialogFragment() {

    /**
     * Null before onCreateView and after onDestroyView, so callers must check it before touching
     * views.
     */
    var binding: LayoutPreviewDialogBinding? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Before the dialog takes this view as its content: the window becomes full-screen.
        setWindowParams()
        val binding = LayoutPreviewDialogBinding.inflate(inflater, container, false)
        // State loss is allowed so the cross still closes the dialog after the activity has saved
        // its state.
        binding.crossButton.setOnClickListener { dismissAllowingStateLoss() }
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        // Cleared before super so the fragment holds no destroyed views.
        binding = null
        super.onDestroyView()
    }

    companion object {
        /**
         * Tag under which the preview manager shows the dialog.
         */
        const val TAG = "PreviewDialog"
    }
}
