/*
 * Serves as the click listener for two dialogs: action selects which static handler gets the
 * click, and target is cast to that handler's owner type.
 */
package ai.meldavex.mobile.framework.baseapp.plugins.forcelogout;

import ai.meldavex.mobile.framework.baseapp.plugins.optionallysavecredentials.OptionallySaveCredentialsDialogFragment;

import android.content.DialogInterface;

public final class ForceLogoutDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;

    public ForceLogoutDialogClickListener(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }

    @Override 
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                ForceLogoutPlugin.onDialogConfirmed((ForceLogoutPlugin) this.target, dialogInterface, i);
                return;
            // Any action other than 0 lands here, so target must then be an
            // OptionallySaveCredentialsDialogFragment or the cast throws ClassCastException.
            default:
                OptionallySaveCredentialsDialogFragment.onAllowClicked((OptionallySaveCredentialsDialogFragment) this.target, dialogInterface, i);
                return;
        }
    }
}
