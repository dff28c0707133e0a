/*
 * The fragment shows an allow/deny dialog. Allow stores shouldSaveCredentials as true. Deny stores
 * false and clears the login and password in the file derived from the CONFIG_NAME argument. The
 * caller must set that argument before showing the dialog, because deny reads it with
 * requireArguments() and !!, which throw if it is missing.
 */
package ai.meldavex.mobile.framework.baseapp.plugins.optionallysavecredentials

import ai.meldavex.mobile.framework.baseapp.R

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class OptionallySaveCredentialsDialogFragment : DialogFragment() {

    companion object {

        const val TAG = "OptionallySaveCredentialsDialog"
        /**
         * This is the Bundle key for the config file name that is passed to
         * LoginInfoPreferences.fromConfigName.
         */
        const val CONFIG_NAME = "configName"

    }

    private fun onAllowClicked() {
        val prefs = OptionallySaveCredentialsPreferences(requireContext())
        // The plugin already stored false before showing the dialog, so only this button turns
        // saving on.
        prefs.shouldSaveCredentials = true
    }

    private fun onDenyClicked() {
        val prefs = OptionallySaveCredentialsPreferences(requireActivity())
        prefs.shouldSaveCredentials = false

        // This throws if the fragment has no arguments or the key is absent.
        val configName = requireArguments().getString(CONFIG_NAME)!!
        val loginInfoPreferences = LoginInfoPreferences.fromConfigName(
            context = requireContext(),
            configName = configName
        )
        loginInfoPreferences.clearCredentials()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireActivity())
            .setTitle(getString(R.string.biometrics_permission_title))
            .setMessage(getString(R.string.biometrics_permission_message))
            .setPositiveButton(R.string.biometrics_permission_allow) { _, _ -> onAllowClicked() }
            .setNegativeButton(R.string.biometrics_permission_deny) { _, _ -> onDenyClicked() }
            .create()
    }

}
