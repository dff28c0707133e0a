package ai.meldavex.allianz.plugins.filemanagement.permission

import android.app.AlertDialog
import android.content.Context

/** Explains why the storage permission is needed after the user refused it. */
object PermissionDialog {

    data class Data(val title: String, val message: String, val submit: String)

    fun show(context: Context, data: Data, onSubmit: () -> Unit) {
        AlertDialog.Builder(context)
            .setTitle(data.title)
            .setMessage(data.message)
            .setPositiveButton(data.submit) { dialog, _ ->
                dialog.dismiss()
                // Runs after dismissal. Closing the dialog with back or an outside touch dismisses
                // it without calling onSubmit.
                onSubmit()
            }
            .show()
    }
}
